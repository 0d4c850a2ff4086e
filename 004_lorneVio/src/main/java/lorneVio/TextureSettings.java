package lorneVio;

/**
 * For definition and description of global texture settings
 */
public class TextureSettings {
	
	/* ===============================================================
	 * Individual texture settings
	 * =============================================================== */
	private boolean globalDomain = true; // true = (Min,Max), false = (0,Max)
	/**
	 * Selects whether fixedGrayLevels or varGrayLevelDepth governs gray-level binning.
	 */
	private boolean fixedLevelConstraint = true; // true = fixed, false = variable
	private short fixedGrayLevels = 64; // number of gray levels for a fixed level constraint
	private double varGrayLevelDepth = 0.5; // gray level depth for a variable level constraint
	/**
	 * Non-negative integer step or offset. With thetaInclusive the range includes its end.
	 */
	private int theta = 1;// (0,1,2,...,)
	private boolean thetaInclusive = false; // whether the theta range is inclusive
	private boolean voxelIsIsotropic = false; // whether voxels are treated as isotropic
	private boolean forceSymmetry = false; // whether symmetry is forced
	/**
	 * With false, neighbours are drawn from the VOI's cubic bounding box. With true, only voxels
	 * inside the VOI count.
	 */
	private boolean limitCOtoVOI = false; // F: consider neighbors adjacent to VOI cubic bounding box; T: consider neighbors within VOI only
	
	/* ===============================================================
	 * Default constructor;
	 * =============================================================== */
	public TextureSettings() {}
	
	/* ===============================================================
	 * Constructor with explicit settings;
	 * =============================================================== */	
	public TextureSettings(boolean _globalDomain, boolean _fixedLevelConstraint, short _fixedGrayLevels,
								double _varGrayLevelDepth, int _theta, boolean _thetaInclusive,
								boolean _voxelIsIsotropic, boolean _forceSymmetry, boolean _limitCOtoVOI) {
		// The field initialisers already run without this call. It only marks that every setting
		// is then overwritten.
		this();
		globalDomain = _globalDomain;
		fixedLevelConstraint = _fixedLevelConstraint;
		fixedGrayLevels = _fixedGrayLevels;
		varGrayLevelDepth = _varGrayLevelDepth;
		theta = _theta;
		thetaInclusive = _thetaInclusive;
		voxelIsIsotropic = _voxelIsIsotropic;
		forceSymmetry = _forceSymmetry;
		limitCOtoVOI = _limitCOtoVOI;
	}
	
	/* ===============================================================
	 * Getter functions;
	 * =============================================================== */
	public boolean isDomainGlobal() { return globalDomain; } 
	public boolean isLevelConstraintFixed() { return fixedLevelConstraint; }
	public short getGrayLevels() { return fixedGrayLevels; }
	public double variableGrayLevelDepth() { return varGrayLevelDepth; }
	public int getTheta() { return theta; }
	public boolean isThetaInclusive() { return thetaInclusive; }
	public boolean isVoxelIsotropic() { return voxelIsIsotropic; }
	public boolean isSymmetryForced() { return forceSymmetry; }
	public boolean isCOlimitedToVOI() { return limitCOtoVOI; }

}//TextureSettings
