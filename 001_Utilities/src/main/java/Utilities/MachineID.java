/*
 * Derives a repeatable machine identifier by hashing this machine's host name into a name-based
 * UUID. getMachineID calls getKey, which uses getMachineName's result. That is the local host's
 * name, or the user.name property when the local host can't be resolved.
 */
package Utilities;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to implement methods used to generate the Machine ID, every time it
 * is requested
 */
public class MachineID {
// Required to output debug statements
private final static Logger LOGGER = Logger.getLogger(MachineID.class.getName());

/**
 * Fetch the machine ID, a name based UUID built from the machine's host name
 * (or the user name when the host can't be resolved).
 */
    public static String getMachineID(){
            // nameUUIDFromBytes yields a version 3, MD5-based UUID, so the same host name always
            // gives the same 36-character string.
            return UUID.nameUUIDFromBytes(getKey()).toString();
        }
    /**
     * This is used to get the bytes which are expected to uniquely represent the 
     * current machine.  
     */
        private static byte[] getKey(){
            String key = getMachineName();
            // Uses the platform default charset, so a non-ASCII host name could hash differently
            // under another charset.
            return key.getBytes();
        }
/*
Retrieve the object representing this machine's IP
*/    
    private static InetAddress getMachineIP(){
//Get the IP object for the NIC        
        InetAddress ip = null;
        try {
            ip = InetAddress.getLocalHost();
        } catch (UnknownHostException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }       
        // Null when the local host can't be resolved; getMachineName then falls back to the user
        // name.
        return ip;
    }

    private static String getMachineNIC(InetAddress ip){
        StringBuilder sb;
//Get the IP object for the NIC        
        if(ip!=null){ 
// get the hardware address (unique for each ethernet interface) of the NIC            
            try {
                NetworkInterface network = NetworkInterface.getByInetAddress(ip);
                byte[] nic = network.getHardwareAddress();

// convert to a printable string and return it.            
                sb = new StringBuilder();
                for (byte b : nic) {
                    // Each byte becomes two upper-case hex digits, with negative bytes shown
                    // unsigned, e.g. -1 as FF.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();

            } catch (SocketException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }

        }
        return "";
        
    }
    
// Returns this machine's host name in it's network
    private static String getMachineName(){
    //Get the IP object for the NIC        
        InetAddress ip = getMachineIP();
        // In the fallback the ID depends on the login name (or "undefined" if unset), so it
        // changes between users on one machine.
        return ip!=null ? ip.getHostName() : System.getProperty("user.name","undefined"); 
    }    
}
