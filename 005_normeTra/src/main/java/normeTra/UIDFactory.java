package normeTra;

import java.util.Calendar;
import java.util.Random;

public class UIDFactory
{
    /**
     * Seeded with the current time, so instances started in the same millisecond repeat values.
     */
    private static Random rng = new Random(Calendar.getInstance().getTimeInMillis());
    
    public static String getUID()
    {
        // may return a huge number, but far less than 128 characters, should do for our purposes. 
        String uid = Long.toString(Math.abs(rng.nextLong()));
        return uid;
    }

    public static String getUID(int length)
    {
        // keep the last digits, or left-pad with zeros to the requested length
        String uid = getUID();
        if (uid.length() > length)
        {
            // Keeps the last digits, so 12345 with length 3 gives "345".
            uid = uid.substring(uid.length() - length);
        }
        else
        {
            while (uid.length() < length)
            {
                uid = '0' + uid;
            }
        }
        
        return uid;
    }
}
