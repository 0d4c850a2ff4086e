/*
 * Reads a comma-separated text resource into two static maps: one from group/element tag to an
 * entry holding description, retired flag and allowed VRs, and a reverse map from description to
 * tag. Both maps are filled lazily by the first query that finds them null, or eagerly when an
 * instance is constructed. getDefaultVR and isValidVR build on getValidVRs, and every lookup has a
 * fallback for tags the file does not list.
 */
package normeTra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DicomDictionary
{

    /**
     * Both maps stay null until a load completes; the null checks in the public lookups are what
     * trigger loading.
     */
    private static volatile HashMap<DicomTag, DicomDictionaryElement> mapByDicomTag = null;
    private static volatile HashMap<String, DicomTag> mapByDicomDesc = null;
    private static final String resource = "resources/DICOMDICT.txt";

    public DicomDictionary()
    {
        loadDictionary();
    }

    /**
     * Lines starting with %% are comments; others are
     * group,element,description,retired[,VR:VR...]. The maps are published only once filled.
     */
    private static boolean loadDictionary()
    {
        HashMap<DicomTag, DicomDictionaryElement> byDicomTag = new HashMap<>();
        HashMap<String, DicomTag> byDicomDesc = new HashMap<>();
        // A resource path without a leading slash is resolved relative to this class's package.
        BufferedReader br = new BufferedReader(new InputStreamReader(DicomDictionary.class.getResourceAsStream(resource)));
        try
        {
            String buf;
            String[] tokens;

            while ((buf = br.readLine()) != null)
            {
                if (!buf.startsWith("%%"))
                {
                    // Example line "0x0010,0x0020,Desc,false,LO:SH": Integer.decode reads the 0x
                    // prefix, so g=16, e=32, retired=false and VRs {"LO","SH"}; a line with fewer
                    // than four fields throws ArrayIndexOutOfBoundsException.
                    tokens = buf.split(",");
                    // split it into tokens

                    int g = Integer.decode(tokens[0]);
                    int e = Integer.decode(tokens[1]);
                    String d = tokens[2];
                    // Boolean.valueOf is true only for "true" in any case; every other text counts
                    // as not retired.
                    boolean r = Boolean.valueOf(tokens[3]);

                    String[] myVRs = null;

                    // VRs are kept only when there are exactly five fields; with four, or with
                    // more than five, the entry gets a null VR array.
                    if (tokens.length == 5)
                    {
                        String[] vrTokens = tokens[4].split(":");
                        myVRs = vrTokens;
                    }

                    DicomTag key = new DicomTag(g, e);

                    DicomDictionaryElement dde = new DicomDictionaryElement(key, d, r, myVRs);
                    // A repeated tag or description overwrites the earlier line's entry.
                    byDicomTag.put(key, dde);
                    byDicomDesc.put(d, key);
                }
            }
            br.close();
            // The maps are built in locals and assigned only after the whole file is read; the
            // description map is set first, so once mapByDicomTag is non-null the reverse map is
            // too.
            mapByDicomDesc = byDicomDesc;
            mapByDicomTag = byDicomTag;
            return true;
        }
        catch (IOException ex)
        {
            Logger.getLogger(DicomDictionary.class.getName()).log(Level.SEVERE, null, ex);
            // On a read error the static maps keep their previous values, null on a first load,
            // and callers ignore the false result.
            return false;
        }

    }

    /**
     * Does not load the dictionary itself; its only caller, getValidVRs, loads first.
     */
    private static DicomDictionaryElement getDicomElement(int g, int e)
    {
        DicomTag key = new DicomTag(g, e);
        if (mapByDicomTag.containsKey(key))
        {
            return mapByDicomTag.get(key);
        }
        else
        {
            return null;
        }

    }

    public static String getDescription(int g, int e)
    {
        if (mapByDicomTag == null)
        {
            loadDictionary();
        }

        DicomTag key = new DicomTag(g, e);

        if (mapByDicomTag.containsKey(key))
        {
            return mapByDicomTag.get(key).getDescription();
        }
        else
        {
            // Unknown tags fall back to the tag's own string form instead of null.
            return key.getTagAsString();
        }
    }

    public static DicomTag getTagFromDescription(String description)
    {
        if (mapByDicomDesc == null)
        {
            loadDictionary();
        }

        if (mapByDicomDesc.containsKey(description))
        {
            return mapByDicomDesc.get(description);
        }
        else
        {
            return null;
        }
    }

    public static boolean getIsRetired(int g, int e)
    {
        if (mapByDicomTag == null)
        {
            loadDictionary();
        }
        DicomTag key = new DicomTag(g, e);
        if (mapByDicomTag.containsKey(key))
        {
            return mapByDicomTag.get(key).getRetired();
        }
        else
        {
            // Tags missing from the dictionary are reported as not retired.
            return false;   // an assumption...
        }
    }

    public static String[] getValidVRs(int g, int e)
    {
        if (mapByDicomTag == null)
        {
            loadDictionary();
        }

        DicomDictionaryElement dde = getDicomElement(g, e);

        if (dde != null)
        {
            return dde.getValidVRs();
        }
        else
        {
            return null;   // an assumption...
        }
    }

    public static String getDefaultVR(int g, int e)
    {
        String[] vrs = getValidVRs(g, e);
        if (vrs != null)
        {
            // The default is the first VR listed, e.g. "LO:SH" gives "LO".
            return vrs[0];
        }
        else
        {
            return null;
        }
    }

    public static boolean isValidVR(int g, int e, String aVR)
    {
        String[] validVRs = getValidVRs(g, e);

        if (validVRs != null)
        {
            boolean isValid = false;
            for (String vr : validVRs)
            {
                // Matching ignores case, so "lo" is accepted where "LO" is listed.
                if (vr.equalsIgnoreCase(aVR))
                {
                    isValid = true;
                    break;
                }
            }
            return isValid;

        }
        else
        {
            // For an unknown tag or one without a VR list, only a blank or all-whitespace VR
            // counts as valid.
            return aVR.trim().isEmpty();
        }
    }
}
