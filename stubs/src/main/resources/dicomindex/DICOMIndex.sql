-- Stand-in for the database of a DICOM server, which this project does not have: the four
-- tables of its index that draberex.dialogs.SQLDialog (through SQLDBbuilder) reads. The columns
-- are the ones SQLDBbuilder names. DICOMImages.ObjectFile is a file name relative to the image
-- directory chosen in SQLDialog. Run it in an empty catalog, then insert rows.
CREATE TABLE DICOMPatients (
    PatientID VARCHAR (64) NOT NULL PRIMARY KEY,
    PatientNam VARCHAR (64) NOT NULL,
    PatientSex VARCHAR (16)
);
CREATE TABLE DICOMStudies (
    StudyInsta VARCHAR (64) NOT NULL PRIMARY KEY,
    StudyDate CHAR (8),
    StudyTime VARCHAR (16),
    StudyDescr VARCHAR (64),
    PatientID VARCHAR (64) NOT NULL
);
CREATE TABLE DICOMSeries (
    SeriesInst VARCHAR (64) NOT NULL PRIMARY KEY,
    SeriesDate CHAR (8),
    SeriesTime VARCHAR (16),
    SeriesDesc VARCHAR (64),
    Modality VARCHAR (16),
    StudyInsta VARCHAR (64) NOT NULL
);
CREATE TABLE DICOMImages (
    SeriesInst VARCHAR (64) NOT NULL,
    ObjectFile VARCHAR (254) NOT NULL
);
