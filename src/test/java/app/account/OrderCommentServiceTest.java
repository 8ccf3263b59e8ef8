/*
 * Checks that uploading an order comment does three things: it adds a row to the server's comments
 * table, it writes the server's comment id back onto the same OrderComment object, and it keeps a
 * local copy that can be read back by that id.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.database.FreshDatabase;
import app.model.OrderComment;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class OrderCommentServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        AppPrefs.initialize(context);
    }

    @Test
    public void anUploadedCommentGetsTheServersIdAndIsKept() {
        OrderComment comment = new OrderComment();
        comment.setOrderId(9001);
        comment.setComment("Extra napkins, please.");
        comment.setCreatedTime(new Date());
        OrderCommentService service = new OrderCommentService(context);

        // No id is returned. uploadOrderComment sets the id on the comment itself, so the checks
        // below read comment.getCommentId().
        service.uploadOrderComment(comment);

        List<Map<String, String>> stored = rule.server.backend().table("comments");
        // The new row is the last one in the backend's comments table, and its commentId text must
        // equal the id now on the object.
        assertEquals(String.valueOf(comment.getCommentId()), stored.get(stored.size() - 1).get("commentId"));
        assertEquals("Extra napkins, please.", service.getComment(comment.getCommentId()).getComment());
    }
}
