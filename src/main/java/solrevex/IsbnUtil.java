/*
 * Computes ISBN-10 check digits with the mod-11 scheme, either from a 13-digit ISBN or from the
 * leading digits of a 10-digit one. Both methods multiply digit positions by the shared weights 10
 * down to 2, take 11 minus the sum modulo 11, and write 11 as "0" and 10 as "X".
 */
package solrevex;

public class IsbnUtil{

    /*
     * 対応関係
     * 10桁 -> 9桁（チェックディジットを除く）
     * （共通）
     * {10, 9, 8, 7, 6, 5, 4, 3, 2}
     */
    final static int[] weight = {10, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Keeps characters 3 to 11, which drops the three-digit prefix and the ISBN-13 check digit,
     * then appends a new digit. Example: 9784003101018 gives 400310101, a weighted sum of 73, 73 %
     * 11 = 7, 11 - 7 = 4, so the result is 4003101014. Shorter or non-digit input throws.
     */
    public static String toOldSystem(String ISBN13){

        /* ISBN13 -> ISBN10 */
        String ISBN10 = ISBN13.substring(3, 12);

        int sum = 0;
        for(int i = 0; i < ISBN10.length(); i++){
            sum += weight[i] * Integer.parseInt(""+ISBN10.charAt(i));
        }

        // Ranges from 1 to 11, because sum % 11 lies between 0 and 10.
        int checkDigit10 = 11 - sum % 11;

        String checkDigitStr;
        if(checkDigit10 == 11)
            checkDigitStr = "0";
        else if(checkDigit10 == 10)
            checkDigitStr = "X";
        else 
            checkDigitStr = Integer.toString(checkDigit10);

        return ISBN10 + checkDigitStr;
    }

    /**
     * チェックディジットの桁数は9桁かそれ以下とする.
     **/
    public static String completeCheckDigit10(String partialISBN){
        // Weights always start at 10 from the first character. More than nine characters index
        // past the weight table and throw ArrayIndexOutOfBoundsException.
        int sum = 0;
        for(int i = 0; i < partialISBN.length(); i++){
            sum += weight[i] * Integer.parseInt(""+partialISBN.charAt(i));
        }
        int checkDigit10 = 11 - sum % 11;

        String checkDigitStr;
        if(checkDigit10 == 11)
            checkDigitStr = "0";
        else if(checkDigit10 == 10)
            checkDigitStr = "X";
        else 
            checkDigitStr = Integer.toString(checkDigit10);

        return partialISBN + checkDigitStr;
    }

}
