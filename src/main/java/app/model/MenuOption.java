/*
 * Holds one option question of a menu item in 25 fixed name and price slots, and turns those slots
 * into OptionItem answers for the item screen. buildOptionItems reads the slots into two parallel
 * arrays, skips blank names, and copies the question id and text into each answer as its group id
 * and label. buildSingleOptionItems then keys the answers by name, while buildMultiOptionItems
 * returns them as a list with one flag per dish. Each call builds new items, so selections made on
 * one set never show in another.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * An option question of a menu item (MENUITEM_OPTION_MASTER row): its id (optionQueId), text, up to 25
 * named options with their prices, and, for questions asked per dish, the dish count and column
 * headings. singleSelection is "Y" when one answer is picked.
 */
public class MenuOption {
    private int optionQueId;
    private String questionText;
    /**
     * This class never reads the value. The choice between buildSingleOptionItems and
     * buildMultiOptionItems is left to the caller, which must compare the value with equals.
     */
    private String singleSelection;
    /**
     * Only stored here. buildMultiOptionItems takes its own dishCount argument and does not read
     * this field, so a caller must pass the count it wants.
     */
    private int dishCount;
    /**
     * The getter and setter hand over the same list reference, so changes made through either side
     * are shared. Nothing ties its size to dishCount.
     */
    private ArrayList<String> headings;
    /**
     * Slot n pairs optionNameN with optionPriceN. A slot counts as an answer only when its name is
     * non-null and not blank after trimming, so a price left in a slot with a blank name is
     * ignored. Example: names "Small", "", "Large" give two answers, priced from slots 1 and 3.
     */
    private String optionName1;
    /**
     * Prices are floats, so a value like 0.1 is held approximately. A slot whose price was never
     * set reads as 0.
     */
    private float optionPrice1;
    private String optionName2;
    private float optionPrice2;
    private String optionName3;
    private float optionPrice3;
    private String optionName4;
    private float optionPrice4;
    private String optionName5;
    private float optionPrice5;
    private String optionName6;
    private float optionPrice6;
    private String optionName7;
    private float optionPrice7;
    private String optionName8;
    private float optionPrice8;
    private String optionName9;
    private float optionPrice9;
    private String optionName10;
    private float optionPrice10;
    private String optionName11;
    private float optionPrice11;
    private String optionName12;
    private float optionPrice12;
    private String optionName13;
    private float optionPrice13;
    private String optionName14;
    private float optionPrice14;
    private String optionName15;
    private float optionPrice15;
    private String optionName16;
    private float optionPrice16;
    private String optionName17;
    private float optionPrice17;
    private String optionName18;
    private float optionPrice18;
    private String optionName19;
    private float optionPrice19;
    private String optionName20;
    private float optionPrice20;
    private String optionName21;
    private float optionPrice21;
    private String optionName22;
    private float optionPrice22;
    private String optionName23;
    private float optionPrice23;
    private String optionName24;
    private float optionPrice24;
    private String optionName25;
    private float optionPrice25;

    public int getOptionQueId() {
        return optionQueId;
    }

    public void setOptionQueId(int optionQueId) {
        this.optionQueId = optionQueId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getSingleSelection() {
        return singleSelection;
    }

    public void setSingleSelection(String singleSelection) {
        this.singleSelection = singleSelection;
    }

    public int getDishCount() {
        return dishCount;
    }

    public void setDishCount(int dishCount) {
        this.dishCount = dishCount;
    }

    public ArrayList<String> getHeadings() {
        return headings;
    }

    public void setHeadings(ArrayList<String> headings) {
        this.headings = headings;
    }

    public String getOptionName1() {
        return optionName1;
    }

    public void setOptionName1(String optionName1) {
        this.optionName1 = optionName1;
    }

    public float getOptionPrice1() {
        return optionPrice1;
    }

    public void setOptionPrice1(float optionPrice1) {
        this.optionPrice1 = optionPrice1;
    }

    public String getOptionName2() {
        return optionName2;
    }

    public void setOptionName2(String optionName2) {
        this.optionName2 = optionName2;
    }

    public float getOptionPrice2() {
        return optionPrice2;
    }

    public void setOptionPrice2(float optionPrice2) {
        this.optionPrice2 = optionPrice2;
    }

    public String getOptionName3() {
        return optionName3;
    }

    public void setOptionName3(String optionName3) {
        this.optionName3 = optionName3;
    }

    public float getOptionPrice3() {
        return optionPrice3;
    }

    public void setOptionPrice3(float optionPrice3) {
        this.optionPrice3 = optionPrice3;
    }

    public String getOptionName4() {
        return optionName4;
    }

    public void setOptionName4(String optionName4) {
        this.optionName4 = optionName4;
    }

    public float getOptionPrice4() {
        return optionPrice4;
    }

    public void setOptionPrice4(float optionPrice4) {
        this.optionPrice4 = optionPrice4;
    }

    public String getOptionName5() {
        return optionName5;
    }

    public void setOptionName5(String optionName5) {
        this.optionName5 = optionName5;
    }

    public float getOptionPrice5() {
        return optionPrice5;
    }

    public void setOptionPrice5(float optionPrice5) {
        this.optionPrice5 = optionPrice5;
    }

    public String getOptionName6() {
        return optionName6;
    }

    public void setOptionName6(String optionName6) {
        this.optionName6 = optionName6;
    }

    public float getOptionPrice6() {
        return optionPrice6;
    }

    public void setOptionPrice6(float optionPrice6) {
        this.optionPrice6 = optionPrice6;
    }

    public String getOptionName7() {
        return optionName7;
    }

    public void setOptionName7(String optionName7) {
        this.optionName7 = optionName7;
    }

    public float getOptionPrice7() {
        return optionPrice7;
    }

    public void setOptionPrice7(float optionPrice7) {
        this.optionPrice7 = optionPrice7;
    }

    public String getOptionName8() {
        return optionName8;
    }

    public void setOptionName8(String optionName8) {
        this.optionName8 = optionName8;
    }

    public float getOptionPrice8() {
        return optionPrice8;
    }

    public void setOptionPrice8(float optionPrice8) {
        this.optionPrice8 = optionPrice8;
    }

    public String getOptionName9() {
        return optionName9;
    }

    public void setOptionName9(String optionName9) {
        this.optionName9 = optionName9;
    }

    public float getOptionPrice9() {
        return optionPrice9;
    }

    public void setOptionPrice9(float optionPrice9) {
        this.optionPrice9 = optionPrice9;
    }

    public String getOptionName10() {
        return optionName10;
    }

    public void setOptionName10(String optionName10) {
        this.optionName10 = optionName10;
    }

    public float getOptionPrice10() {
        return optionPrice10;
    }

    public void setOptionPrice10(float optionPrice10) {
        this.optionPrice10 = optionPrice10;
    }

    public String getOptionName11() {
        return optionName11;
    }

    public void setOptionName11(String optionName11) {
        this.optionName11 = optionName11;
    }

    public float getOptionPrice11() {
        return optionPrice11;
    }

    public void setOptionPrice11(float optionPrice11) {
        this.optionPrice11 = optionPrice11;
    }

    public String getOptionName12() {
        return optionName12;
    }

    public void setOptionName12(String optionName12) {
        this.optionName12 = optionName12;
    }

    public float getOptionPrice12() {
        return optionPrice12;
    }

    public void setOptionPrice12(float optionPrice12) {
        this.optionPrice12 = optionPrice12;
    }

    public String getOptionName13() {
        return optionName13;
    }

    public void setOptionName13(String optionName13) {
        this.optionName13 = optionName13;
    }

    public float getOptionPrice13() {
        return optionPrice13;
    }

    public void setOptionPrice13(float optionPrice13) {
        this.optionPrice13 = optionPrice13;
    }

    public String getOptionName14() {
        return optionName14;
    }

    public void setOptionName14(String optionName14) {
        this.optionName14 = optionName14;
    }

    public float getOptionPrice14() {
        return optionPrice14;
    }

    public void setOptionPrice14(float optionPrice14) {
        this.optionPrice14 = optionPrice14;
    }

    public String getOptionName15() {
        return optionName15;
    }

    public void setOptionName15(String optionName15) {
        this.optionName15 = optionName15;
    }

    public float getOptionPrice15() {
        return optionPrice15;
    }

    public void setOptionPrice15(float optionPrice15) {
        this.optionPrice15 = optionPrice15;
    }

    public String getOptionName16() {
        return optionName16;
    }

    public void setOptionName16(String optionName16) {
        this.optionName16 = optionName16;
    }

    public float getOptionPrice16() {
        return optionPrice16;
    }

    public void setOptionPrice16(float optionPrice16) {
        this.optionPrice16 = optionPrice16;
    }

    public String getOptionName17() {
        return optionName17;
    }

    public void setOptionName17(String optionName17) {
        this.optionName17 = optionName17;
    }

    public float getOptionPrice17() {
        return optionPrice17;
    }

    public void setOptionPrice17(float optionPrice17) {
        this.optionPrice17 = optionPrice17;
    }

    public String getOptionName18() {
        return optionName18;
    }

    public void setOptionName18(String optionName18) {
        this.optionName18 = optionName18;
    }

    public float getOptionPrice18() {
        return optionPrice18;
    }

    public void setOptionPrice18(float optionPrice18) {
        this.optionPrice18 = optionPrice18;
    }

    public String getOptionName19() {
        return optionName19;
    }

    public void setOptionName19(String optionName19) {
        this.optionName19 = optionName19;
    }

    public float getOptionPrice19() {
        return optionPrice19;
    }

    public void setOptionPrice19(float optionPrice19) {
        this.optionPrice19 = optionPrice19;
    }

    public String getOptionName20() {
        return optionName20;
    }

    public void setOptionName20(String optionName20) {
        this.optionName20 = optionName20;
    }

    public float getOptionPrice20() {
        return optionPrice20;
    }

    public void setOptionPrice20(float optionPrice20) {
        this.optionPrice20 = optionPrice20;
    }

    public String getOptionName21() {
        return optionName21;
    }

    public void setOptionName21(String optionName21) {
        this.optionName21 = optionName21;
    }

    public float getOptionPrice21() {
        return optionPrice21;
    }

    public void setOptionPrice21(float optionPrice21) {
        this.optionPrice21 = optionPrice21;
    }

    public String getOptionName22() {
        return optionName22;
    }

    public void setOptionName22(String optionName22) {
        this.optionName22 = optionName22;
    }

    public float getOptionPrice22() {
        return optionPrice22;
    }

    public void setOptionPrice22(float optionPrice22) {
        this.optionPrice22 = optionPrice22;
    }

    public String getOptionName23() {
        return optionName23;
    }

    public void setOptionName23(String optionName23) {
        this.optionName23 = optionName23;
    }

    public float getOptionPrice23() {
        return optionPrice23;
    }

    public void setOptionPrice23(float optionPrice23) {
        this.optionPrice23 = optionPrice23;
    }

    public String getOptionName24() {
        return optionName24;
    }

    public void setOptionName24(String optionName24) {
        this.optionName24 = optionName24;
    }

    public float getOptionPrice24() {
        return optionPrice24;
    }

    public void setOptionPrice24(float optionPrice24) {
        this.optionPrice24 = optionPrice24;
    }

    public String getOptionName25() {
        return optionName25;
    }

    public void setOptionName25(String optionName25) {
        this.optionName25 = optionName25;
    }

    public float getOptionPrice25() {
        return optionPrice25;
    }

    public void setOptionPrice25(float optionPrice25) {
        this.optionPrice25 = optionPrice25;
    }

    /**
     * The answers of a single-choice question, keyed by option name in slot order. fresh tells
     * whether no earlier choice is being edited; the items start unselected either way and the
     * caller marks saved choices.
     */
    public LinkedHashMap<String, OptionItem> buildSingleOptionItems(boolean fresh) {
        // LinkedHashMap keeps insertion order, so iterating the map yields answers in slot order
        // rather than sorted by name.
        LinkedHashMap<String, OptionItem> items = new LinkedHashMap<String, OptionItem>();
        // Passing 0 gives each item an empty flag list rather than null, because single-choice
        // answers are not split by dish.
        for (OptionItem item : buildOptionItems(0)) {
            // On duplicate names, put keeps the key's first position but replaces its value.
            // Example: slot 2 "Rice" at 1.0 and slot 5 "Rice" at 2.0 leave one "Rice" entry priced
            // 2.0, placed where slot 2 was. Keys are the names exactly as stored, so "Rice" and
            // "Rice " are separate entries.
            items.put(item.getName(), item);
        }
        // An empty map comes back when every slot name is null or blank.
        return items;
    }

    /**
     * The answers of a question asked per dish, each with dishCount unchecked dish flags. fresh
     * as for buildSingleOptionItems.
     */
    public ArrayList<OptionItem> buildMultiOptionItems(boolean fresh, int dishCount) {
        // Each answer gets a new list of dishCount false flags, so a dishCount of 3 gives [false,
        // false, false]. Neither fresh nor the dishCount field changes the result. A negative
        // dishCount makes Collections.nCopies throw IllegalArgumentException.
        return buildOptionItems(dishCount);
    }

    /**
     * One item per slot with a non-blank name, in slot order.
     */
    private ArrayList<OptionItem> buildOptionItems(int dishes) {
        // names and prices are built in the same order, so index i in one matches index i in the
        // other. Adding a slot means adding it to both arrays at the same position, or every later
        // name would take the wrong price.
        String[] names = {optionName1, optionName2, optionName3, optionName4, optionName5, optionName6, optionName7,
                optionName8, optionName9, optionName10, optionName11, optionName12, optionName13, optionName14,
                optionName15, optionName16, optionName17, optionName18, optionName19, optionName20, optionName21,
                optionName22, optionName23, optionName24, optionName25};
        // Prices are copied as they stand, so a named slot with no price set gives an answer
        // priced 0.
        float[] prices = {optionPrice1, optionPrice2, optionPrice3, optionPrice4, optionPrice5, optionPrice6, optionPrice7,
                optionPrice8, optionPrice9, optionPrice10, optionPrice11, optionPrice12, optionPrice13, optionPrice14,
                optionPrice15, optionPrice16, optionPrice17, optionPrice18, optionPrice19, optionPrice20, optionPrice21,
                optionPrice22, optionPrice23, optionPrice24, optionPrice25};
        // A fresh list per call, which the single-choice builder reads once and the per-dish
        // builder hands straight to the caller.
        ArrayList<OptionItem> items = new ArrayList<OptionItem>();
        // Runs over all 25 slots without stopping at the first blank one, so answers in later
        // slots still appear after a gap.
        for (int i = 0; i < names.length; i++) {
            // trim strips only leading and trailing characters up to a space, so a name of only
            // spaces or tabs is skipped. A name that passes is kept untrimmed.
            if (names[i] == null || names[i].trim().isEmpty()) {
                continue;
            }
            // A new item for every answer, so two calls never share items. selected stays false,
            // and quantity, id and orderDetailId stay 0.
            OptionItem item = new OptionItem();
            // The question id becomes the group id, so the caller can tell which question an
            // answer came from once answers of several questions are mixed.
            item.setGroupId(optionQueId);
            // Every answer of one question carries the same label text, taken from questionText,
            // which may be null.
            item.setLabel(questionText);
            item.setName(names[i]);
            item.setPrice(prices[i]);
            // The nCopies result is wrapped in a new ArrayList because nCopies returns an
            // unmodifiable list. The copy lets the caller set a single dish flag with set(index,
            // true). Its size equals dishes and every entry starts false.
            item.setDishSelections(new ArrayList<Boolean>(Collections.nCopies(dishes, false)));
            items.add(item);
        }
        // Returns an empty list, never null, when no slot has a name.
        return items;
    }
}
