/*
 * Checks that a DialogHelper built around an ActivityCallbacks screen hands a press of the
 * positive button to onDeleteDialogResult as true and a press of the negative button as false.
 * DeleteScreen records each answer it receives. click presses a button on the most recent dialog
 * and then runs the main looper.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /** A screen that takes the answer under its own name; the other answer methods stay defaults. */
    public static class DeleteScreen implements ActivityCallbacks {
        /**
         * Answers are appended in the order the dialogs are answered, so the final assertion
         * checks both the values and their order.
         */
        final List<Boolean> answers = new ArrayList<>();

        @Override
        public void onDeleteDialogResult(boolean delete) {
            answers.add(delete);
        }
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper lets any work the click posted run before the next dialog is
        // shown or the list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answerReachesTheMethodTheScreenImplements() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeleteScreen screen = new DeleteScreen();

        // Each dialog is answered before the next one is shown, because click always acts on the
        // latest dialog.
        new DialogHelper(screen).show(activity, "Delete this address?", "Yes", "No");
        click(DialogInterface.BUTTON_POSITIVE);
        new DialogHelper(screen).show(activity, "Delete this address?", "Yes", "No");
        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(List.of(true, false), screen.answers);
    }
}
