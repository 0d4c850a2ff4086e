package lorneVio;

public interface MatlabInterface {

    // first 128 bytes of the header
    static final byte VERSION1 = 1;
    static final byte VERSION2 = 0;
    /**
     * (1 << 8) + 0 = 256, that is 0x0100.
     */
    static final short VERSION = (VERSION1 << 8) + VERSION2; //0x0100 in 2 bytes
    static final byte ENDIAN1 = (byte) 'M';
    static final byte ENDIAN2 = (byte) 'I';
    /**
     * 'M' and 'I' written high byte first produce the marker MI.
     */
    static final short ENDIAN = (ENDIAN1 << 8) + ENDIAN2; //'MI' in 2 bytes
    //
    // constants for the tags in extended format for the small data - first four bytes of the tag
    //
    static final int MI_INT8 = 1;//       byte  of data, in the range -128 to 127  
    static final int MI_UINT8 = 2;//      unsigned byte  of data, in the range 0 to 255  
    static final int MI_INT16 = 3;//       16-bit signed integer  
    static final int MI_UINT16 = 4;//      unsigned 16-bit integer  
    static final int MI_INT32 = 5;//       32-bit signed integer  
    static final int MI_UINT32 = 6;//      unsigned 32-bit integer  
    static final int MI_SINGLE = 7;//      IEEE_754 single precision float  
    static final int MI_DOUBLE = 9;//      IEEE_754 double precision float  
    /**
     * Tag values follow the MAT-file data-type numbering, which has gaps at 8, 10 and 11.
     */
    static final int MI_INT64 = 12;           // 64-bit signed integer  
    static final int MI_UINT64 = 13;//     unsigned 64-bit integer  
    static final int MI_MATRIX = 14;//     MATLAB array  
    static final int MI_COMPRESSED = 15;//  compressed Data  
    static final int MI_UTF8 = 16;//       Unicode UTF-8 Encoded Character Data  
    static final int MI_UTF16 = 17;//      Unicode UTF-16 Encoded Character Data  
    static final int MI_UTF32 = 18;//      Unicode UTF-32 Encoded Character Data

    //
    // flags
    //
    static final byte MA_COMPLEX = 0x10;
    static final byte MA_GLOBAL = 0x20;
    static final byte MA_LOGICAL = 0x40;
    //
    // "classes"
    //
    static final byte MX_CELL = 1;//         cell array 
    static final byte MX_STRUCT = 2;//        structure 
    static final byte MX_OBJECT = 3;//        object  
    static final byte MX_CHAR = 4;//         character array  
    static final byte MX_SPARSE = 5;//       sparse array  
    static final byte MX_DOUBLE = 6;//       double precision array  
    static final byte MX_SINGLE = 7;//       single precision array
    static final byte MX_INT8 = 8;//        signed 8-bit integer  
    static final byte MX_UINT8 = 9;//       unsigned 8-bit integer   
    static final byte MX_INT16 = 10;//       signed 16-bit integer  
    static final byte MX_UINT16 = 11;//      unsigned 16-bit integer   
    static final byte MX_INT32 = 12;//       signed 32-bit integer   
    static final byte MX_UINT32 = 13;//      unsigned 32-bit integer   
    static final byte MX_INT64 = 14;//       signed 64-bit integer   
    static final byte MX_UINT64 = 15;//      unsigned 64-bit integer
}
