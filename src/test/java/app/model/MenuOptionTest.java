/*
 * Checks how a MenuOption question turns its numbered choice slots into OptionItem answers. Slots
 * with empty names are skipped, and the rest keep slot order. Each answer carries the question's
 * id, text and the slot's price. Per-dish answers get one flag per dish, and a copy does not share
 * them. This runs as plain JUnit with no Robolectric runner.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class MenuOptionTest {

    /**
     * Slot 2 has an empty name, between Small (price 0) and Large (price 2.5), so the tests can
     * show that empty slots are dropped.
     */
    private static MenuOption sizeQuestion() {
        MenuOption option = new MenuOption();
        option.setOptionQueId(8);
        option.setQuestionText("Size");
        option.setOptionName1("Small");
        option.setOptionPrice1(0f);
        option.setOptionName2("");
        option.setOptionName3("Large");
        option.setOptionPrice3(2.5f);
        return option;
    }

    @Test
    public void singleChoiceAnswersAreTheNamedSlotsInOrder() {
        LinkedHashMap<String, OptionItem> answers = sizeQuestion().buildSingleOptionItems(true);

        // The empty slot 2 is skipped; the LinkedHashMap keeps Small before Large.
        assertEquals(Arrays.asList("Small", "Large"), new ArrayList<String>(answers.keySet()));
        OptionItem large = answers.get("Large");
        // The group id is the question id 8, and the label is the question text.
        assertEquals(8, large.getGroupId());
        assertEquals("Size", large.getLabel());
        assertEquals(2.5f, large.getPrice(), 0f);
        assertFalse(large.isSelected());
    }

    @Test
    public void perDishAnswersGetOneFreeFlagPerDish() {
        // With 3 as the second argument, each of the two answers gets three per-dish flags.
        ArrayList<OptionItem> answers = sizeQuestion().buildMultiOptionItems(true, 3);

        assertEquals(2, answers.size());
        assertEquals(Arrays.asList(false, false, false), answers.get(0).getDishSelections());
        // A copy made for one dish has its own flags.
        OptionItem copy = answers.get(0).copy();
        copy.getDishSelections().set(0, true);
        // Setting the copy's first flag leaves the original false, so copy gives it a separate
        // list.
        assertFalse(answers.get(0).getDishSelections().get(0));
    }
}
