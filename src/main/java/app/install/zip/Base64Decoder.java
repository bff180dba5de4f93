/*
 * Decodes text in two stages. decodeGroups turns each group of four characters from the standard
 * Base64 alphabet into up to three characters, and decodeChars then folds each pair of those
 * characters into one. decode is the only public entry point and logs the intermediate text.
 */
package app.install.zip;

import common.log.Logger;

public class Base64Decoder {

    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private int charToIndex(char index) {
        // A character outside the alphabet, such as '=', yields -1.
        return this.alphabet.indexOf(index);
    }

    private String decodeChars(String input) {
        int inCount = input.length();
        String result = "";

        for(int i = 0; i + 1 < inCount; ++i) {
            // Each output character is (first - 120) * 16 + ((second - 122) & 15). Only the low
            // four bits of the second character count. A trailing unpaired character is dropped.
            int m = (input.charAt(i) - 120) * 16;
            if(i + 1 < inCount) {
                int n = (input.charAt(i + 1) - 122) & 15;
                result = result + String.valueOf((char)(m + n));
            }

            ++i;
        }
        return result;
    }

    public String decode(String input) {
        String data = this.decodeGroups(input);
        Logger.debug("DecodeData " + data);
        return decodeChars(data);
    }

    private String decodeGroups(String input) {
        int origByte = 0;
        String data = "";
        int userByte = input.length();
        Logger.debug("calulate1 lenght  " + userByte);

        // Trailing characters that do not fill a complete group of four are skipped.
        for(origByte = 0; origByte + 3 < userByte; ++origByte) {
            int b = this.charToIndex(input.charAt(origByte));
            ++origByte;
            int c = this.charToIndex(input.charAt(origByte));
            ++origByte;
            int d = this.charToIndex(input.charAt(origByte));
            ++origByte;
            int e = this.charToIndex(input.charAt(origByte));
            char newChar1 = (char)(((d & 60) >> 2) + ((c & 15) << 4));
            int encodeInt = ((d & 3) << 6) + e;
            data = data + (char)(((c & 48) >> 4) + b * 4);
            // 最后一组时，值为0的字符视为填充
            if(origByte + 1 < userByte || d != 0) {
                data = data + String.valueOf(newChar1);
            }

            if(origByte + 1 < userByte || e != 0) {
                data = data + String.valueOf((char)encodeInt);
            }

        }

        return data;
    }
}
