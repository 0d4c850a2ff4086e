/*
 * Packs the bits into bytes, optionally reversing each byte's bit order; the byte count comes from
 * size(), the allocated capacity, so trailing clear bits are included.
 */
package utils;

import java.util.BitSet;

public class MyBitSet extends BitSet {
    
    public MyBitSet(){
        super();
    }
    
    public MyBitSet(int nbits){
        super(nbits);
    }
    
    public byte[] toByteArray(boolean reverse_bits){
        byte[] result;
        // Number of bytes in the bitset.
        int lenInBytes = (this.size()/8);
        
        result = new byte[lenInBytes];
        for (int item=0; item<lenInBytes;item++){
            int base = (item*8);
            byte val = 0;
            
            for (int b=0; b<8; b++){
                if(this.get(base+b)){
                    // Bit base+0 lands in the high bit, so a byte with only its first bit set
                    // gives 0x80, which reversal turns into 0x01.
                    val |= 1<<(7-b);
                }
            }
            // Optionally reverse the bit order within the byte.
            if (reverse_bits)
                val = (byte)(Integer.reverse(val)>>>24);
            result[item]= val;
        }
        
        return result;
    }

}
