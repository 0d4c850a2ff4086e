/*
 * Maps VR codes to a description, a data size and a multiplicity read from a comma-separated text
 * resource. The static map is loaded on the first call to any lookup that finds it null, and each
 * lookup returns a fixed default for codes it does not know. Lines starting with %% are skipped.
 */
package normeTra;

import normeTra.Interfaces.DicomInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DicomVRDictionary implements DicomInterface
{

    /**
     * Shared by all lookups; null means not yet loaded.
     */
    private static HashMap<String, DicomVRElement> vrmap = null;
    private static final String resource = "resources/VRDICT.txt";

    private static void LoadDictionary()
    {
        // The map is assigned before reading, so once it is set later calls never reload it, even
        // if reading stopped partway.
        vrmap = new HashMap<>();
        BufferedReader br = new BufferedReader(new InputStreamReader(DicomVRDictionary.class.getResourceAsStream(resource)));
        String buf;
        String[] tokens;

        try
        {
            while ((buf = br.readLine()) != null)
            {
                if (!buf.startsWith("%%"))
                {
                    tokens = buf.split(",");
                    // split it into tokens

                    String vr = "  ";
                    String description = "UNDEFINED";
                    int size = -1;
                    MULTIPLICITY multiplicity = MULTIPLICITY.UNDEFINED;

                    if (tokens.length > 0)
                    {
                        vr = tokens[0].trim();
                        if (tokens.length > 1)
                        {
                            description = tokens[1].trim();
                            if (tokens.length > 2)
                            {
                                // The size field is not trimmed, so a space before it makes
                                // Integer.decode throw NumberFormatException, which the
                                // IOException handler does not catch; "0x2" or "2" both give 2.
                                size = Integer.decode(tokens[2]);
                                if (tokens.length > 3)
                                {
                                    String b = tokens[3].trim();
                                    // "f" or "v" in any case selects FIXED or VARIABLE; any other
                                    // text leaves UNDEFINED.
                                    if (b.equalsIgnoreCase("f"))
                                    {
                                        multiplicity = MULTIPLICITY.FIXED;
                                    }
                                    else if (b.equalsIgnoreCase("v"))
                                    {
                                        multiplicity = MULTIPLICITY.VARIABLE;
                                    }
                                    else
                                    {
                                        multiplicity = MULTIPLICITY.UNDEFINED;
                                    }
                                }
                            }
                        }

                    }

                    // now we have everything, add it to the map.
                    DicomVRElement dvre = new DicomVRElement(vr, description, size, multiplicity);
                    // Keyed by the trimmed code; a repeated code replaces the earlier entry.
                    vrmap.put(vr, dvre);
                }
            }
            br.close();
        }
        catch (IOException ioe)
        {
            Logger.getLogger(DicomVRDictionary.class.getName()).log(Level.SEVERE, null, ioe);
        }

    }

    public static String getDescription(String aVR)
    {
        if (vrmap == null)
        {
            LoadDictionary(); // init it.
        }
        if (vrmap.containsKey(aVR))
        {
            return vrmap.get(aVR).getDescription();
        }
        else
        {
            // Unknown codes get "[Undefined]", a size of -1 and UNDEFINED multiplicity from these
            // lookups.
            return "[Undefined]";
        }
    }

    public static int getSize(String aVR)
    {
        if (vrmap == null)
        {
            LoadDictionary(); // init it.
        }
        if (vrmap.containsKey(aVR))
        {
            return vrmap.get(aVR).getDataSize();
        }
        else
        {
            return -1;
        }
    }

    public static MULTIPLICITY getMultiplicity(String aVR)
    {
        if (vrmap == null)
        {
            LoadDictionary(); // init it.
        }
        
        if (vrmap.containsKey(aVR))
        {
            return vrmap.get(aVR).getMultiplicity();
        }
        else
        {
            return MULTIPLICITY.UNDEFINED;
        }

    }
}
