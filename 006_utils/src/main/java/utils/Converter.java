/*
 * Converts ints to and from big-endian byte arrays, most significant byte first, and narrows
 * between bytes and chars one element at a time.
 */
package utils;

public class Converter {
    
    public static byte[] Integer2ByteArray(int i) {
        byte bytebuf[] = new byte[4];
        
        // Example: 0x01020304 gives {1, 2, 3, 4}; the unsigned shift and mask take out each byte
        // in turn.
        bytebuf[0] = (byte) ((i >>> 24) & 0xFF);
        bytebuf[1] = (byte) ((i >>> 16) & 0xFF);
        bytebuf[2] = (byte) ((i >>>  8) & 0xFF);   
        bytebuf[3] = (byte) ((i       ) & 0xFF);
        
        return bytebuf;
    }    
    
    public static int ByteArray2Integer(byte[] buf) {
        // mask the bytes so that negative values are not sign-extended
        return (buf[0] & 0xFF) << 24 | (buf[1] & 0xFF) << 16 | (buf[2] & 0xFF) << 8 | (buf[3] & 0xFF);
    }     

    public static int ByteArray2Short(byte[] buf) {
        // Only the low byte is masked, so the high byte sign-extends: {0xFF, 0xFE} gives -2, not
        // 65534.
        return buf[0] << 8 | (buf[1] & 0xFF);
    }  
        
    public static char[] Integer2CharArray(int i) {
        char charbuf[] = new char[4];
        
        byte bytebuf[] = Integer2ByteArray(i);
        // Casting a negative byte to char sign-extends it, so byte 0xFF becomes char 0xFFFF.
        for (int x = 0; x < 4; x++)
            charbuf[x] = (char) bytebuf[x];
        
        return charbuf;
    }
    
    public static byte[] Short2ByteArray(int i) {
        byte bytebuf[] = new byte[2];
        
        // the two low-order bytes of the big-endian int
        byte[] tmpbuf = Integer2ByteArray(i);
        // Example: 0x12345 gives {0x23, 0x45}; bits above the low 16 are dropped.
        bytebuf[0] = tmpbuf[2];
        bytebuf[1] = tmpbuf[3];

        return bytebuf;
    }      
    
        
    public static byte[] CharArray2ByteArray(char[] c) {
        byte bytebuf[] = new byte[c.length];

        for (int i = 0; i < c.length; i++) {
            // Keeps only the low 8 bits of each char.
            bytebuf[i] = (byte) c[i];
        }

        return bytebuf;
    }    

}
