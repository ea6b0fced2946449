/*
 * Expected values keep the nine middle digits and end in the ISBN-10 check: for 477410003,
 * 4·10+7·9+7·8+4·7+1·6+3·2=199, 199 mod 11 is 1, and 11−1=10 is written X.
 */
package solrevex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IsbnUtilTest {
    @Test
    public void toOldSystemDropsPrefixAndRecomputesCheckDigit() {
        assertEquals("4774100013", IsbnUtil.toOldSystem("9784774100015"));
        assertEquals("477410003X", IsbnUtil.toOldSystem("9784774100039"));
        assertEquals("4774100110", IsbnUtil.toOldSystem("9784774100114"));
    }

    @Test
    public void completeCheckDigit10GivesDigitXAndZero() {
        assertEquals("4774100021", IsbnUtil.completeCheckDigit10("477410002"));
        assertEquals("477410003X", IsbnUtil.completeCheckDigit10("477410003"));
        assertEquals("4774100110", IsbnUtil.completeCheckDigit10("477410011"));
    }
}
