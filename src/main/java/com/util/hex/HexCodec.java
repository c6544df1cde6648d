package com.util.hex;

public final class HexCodec {

    public HexCodec() {
    }

    /**
     * Convert a byte to an hex string.
     *
     * @param b the byte.
     * @return the byte as a hex string.
     */

    private static String toHexByte(byte b) {

        // Masking removes the sign extension, so bytes from 0x80 upward print as two digits and
        // not as eight.
        int v = b & 0xFF;
        String result = Integer.toHexString(v);

        // Values below 0x10 get a leading zero so that every byte is exactly two characters.
        if (v < 0x10) {
            result = "0" + result;
        }
        result = result.toUpperCase();
        return result;
    }

    /**
     * Convert an array of byte to an hex string.
     *
     * @param bytes the byte.
     * @return the bytes as a hex string.
     */
    public static String toHex( byte[] bytes , int nCount ) {
        if( bytes == null )
            return "NULL";
        // nCount is not used. The whole array is always converted, with a newline every 1000
        // bytes.
        return toHexGrouped( bytes , 0 , bytes.length , 1000 );
    }


    private static String toHexGrouped( byte[] bytes, int index, int len, int group ) {
        if( bytes == null )
            return "NULL";

        // Reads bytes[index] up to bytes[index+len-1], so the range must lie inside the array.
        StringBuffer result = new StringBuffer();
        for( int i = 0 ; i < len ; ++ i )
        {
            if( i != 0 && ( i % group ) == 0 )
                result.append("\n");
            result.append( toHexByte( bytes[index+i] ) );
        }

        return result.toString();
    }

    /**
     * Create a byte array from an hex string. Whitespace is skipped and
     * an odd number of digits gets a leading zero.
     *
     * @param hexstring the hex string to create object from.
     * @return the array of bytes.
     */
    public static byte[] fromHex(String hexstring) {
        if( hexstring == null )
            return null;
        StringBuffer sb = new StringBuffer();
        for(int i  = 0 ; i <  hexstring.length(); i++)
        {
            char ch = hexstring.charAt(i);
            if(Character.isWhitespace(ch))
                continue;
            // Any non-hex character other than whitespace throws before decoding starts.
            if("0123456789abcdefABCDEF".indexOf(ch) < 0)
                throw new NumberFormatException();
            sb.append(ch);
        }
        // An odd digit count gets a zero in front, e.g. "ABC" becomes "0ABC", which decodes to
        // 0x0A 0xBC.
        if(sb.length()%2 != 0)
            sb.insert(0, "0");
        byte[] result = new byte[sb.length()/2];

        for (int index = 0; index < sb.length(); )
        {
            int v1 = hexDigitValue(sb.charAt(index++)) & 0xFF;
            int v2 = hexDigitValue(sb.charAt(index++)) & 0xFF;
            byte b = (byte) ((v1 << 4) | v2);
            // index has already moved past both digits, so index/2 - 1 is the slot for this pair.
            result[index/2 - 1] = b;
        }
        return result;
    }

    private static int hexDigitValue(char ch) {

        switch (ch) {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            case 'a':
            case 'A':
                return 10;
            case 'b':
            case 'B':
                return 11;
            case 'c':
            case 'C':
                return 12;
            case 'd':
            case 'D':
                return 13;
            case 'e':
            case 'E':
                return 14;
            case 'f':
            case 'F':
                return 15;
            default:
                throw new NumberFormatException();
        }
    }

}
