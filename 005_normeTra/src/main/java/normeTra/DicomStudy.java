/*
 * Builds a study from the folder that holds a given file: every file in that folder is opened as a
 * DicomImage, then the images are grouped by series UID into DicomSeries objects. Patient name and
 * study date are read from the first series.
 */
package normeTra;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import utils.FileSystem;

public class DicomStudy
{

    private final List<DicomSeries> myList = Collections.synchronizedList(new ArrayList<>());

    public DicomStudy(String inFilename)
    {
        load(inFilename);
    }

    private synchronized void load(String in)
    {
        File targetFile = new File(in);

        // directory that contains the given file
        String inRoot = targetFile.getAbsolutePath().substring(0, targetFile.getAbsolutePath().lastIndexOf(File.separator));

        String fileList[] = FileSystem.getDirectory(inRoot);
        List<DicomImage> images = Collections.synchronizedList(new ArrayList<>());

        for (String f : fileList)
        {
            try
            {
                DicomImage di = new DicomImage(inRoot + File.separator + f);
                if (di != null)
                {
                    images.add(di);
                }
            }
            catch (FileNotFoundException ex)
            {
                // A file that throws FileNotFoundException is logged and skipped, and the rest
                // still load.
                Logger.getLogger(DicomStudy.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Each pass takes the first remaining image's series UID, gathers all images whose UID
        // matches ignoring case, and removes them; the first image always matches its own UID, so
        // the list shrinks every pass and the loop ends.
        while (images.size() > 0)
        {
            String seriesUID = images.get(0).getSeriesUID();
            List<DicomImage> aSeries = new ArrayList<>();
            for (DicomImage anImage : images)
            {
                if (anImage.getSeriesUID().equalsIgnoreCase(seriesUID))
                {
                    aSeries.add(anImage);
                }
            }

            images.removeAll(aSeries);

            DicomSeries ds = new DicomSeries(aSeries);
            myList.add(ds);
        }

    }

    public List<DicomSeries> getSeries()
    {
        return myList;
    }

    public String getPatientName()
    {
        // With no series loaded, get(0) throws IndexOutOfBoundsException.
        return myList.get(0).getPatientName();
    }

    public String getStudyDate()
    {
        return myList.get(0).getStudyDate();
    }

}
