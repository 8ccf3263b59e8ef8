package app.core.text.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void amountsAlwaysShowTwoDecimals() {
        // AvailableCreditsAdapter: 25.00 with 10.00 used shows "+ $15.00".
        assertEquals("15.00", StringUtils.formatAmount(25.0 - 10.0));
        assertEquals("$2.50", StringUtils.formatAmount(2.5f, "$"));
        assertEquals("0.10", StringUtils.formatAmount(0.1f));
    }

    @Test
    public void rowReadsToleratePartialRows() {
        String[] row = "12~Pizza~~x".split("~");
        assertEquals("", StringUtils.getString(null, 0));
        assertEquals("", StringUtils.getString(row, 9));
        assertEquals("Pizza", StringUtils.getString(row, 1));
        assertEquals(12, StringUtils.getInt(row, 0));
        assertEquals(0, StringUtils.getInt(row, 3));
        assertEquals(0, StringUtils.toInt(null));
    }
}
