package lorneVio;
import lorneVio.geom.coords3D;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.SortedSet;
import java.util.TreeSet;

public class MatrixOps
{


	/**
	 * Returns a mask of src's size that is true for voxels not reachable from outside through
	 * false voxels, i.e. the object plus any enclosed cavities. Returns null if the flood fill
	 * from the padded corner fails.
	 */
	public static boolean [][][] Exterior( boolean [][][] src, int growMethod ) {

		boolean[][][] dst;
			//pad mask by 1 on every side
		boolean [][][] dSrc = dilate( src );

			//invert mask
		boolean [][][] iSrc = invert( dSrc );

			//destination for flood fill
		dst = new boolean[ iSrc.length ][ iSrc[0].length][ iSrc[0][0].length ];

			//flood outside of new mask, starting at (0, 0, 0)
		if( growFromPoint( iSrc, dst, 0, 0, 0, growMethod ) ) {

			//invert filled volume to contain interior + border
			boolean [][][] iDst = invert( dst );

			// The padded volume is 2 larger on each axis; reading [z+1][y+1][x+1] drops the shell.
			// For a 4x5x6 input the fill runs on 6x7x8.
			boolean [][][] mask = new boolean[ iDst.length - 2][ iDst[0].length -2 ][ iDst[0][0].length - 2];

			for(int z = 0; z < src.length; z++) {

				for( int y = 0; y < src[0].length; y++) {

					for(int x = 0; x < src[0][0].length; x++ ) {

						mask[z][y][x] = iDst[z+1][y+1][x+1];

					}

				}

			}

			return mask;

		}
		else {

			return (boolean[][][])null;

		}

	}


	/**
	 * Voxels equal to or below bkgrnd (as decided by mask) are treated as outside before the
	 * exterior fill.
	 */
	public static boolean[][][] getExteriorEdgeMask( double[][][] src, double bkgrnd, int grow_method ) {

		boolean [][][] mask =  mask( src, bkgrnd );

		return Exterior( mask, grow_method );

	}


	/**
	 * The set is sorted and holds each distinct value once, so equal values from many voxels count
	 * once.
	 */
	public static SortedSet<Double> getMaskValues( boolean[][][] mask, double [][][] src ) {

		TreeSet<Double> values = new TreeSet<Double>();

		for( int z = 0; z < mask.length; z++ ) {

			for( int y = 0; y < mask[0].length; y++ ) {

				for( int x = 0; x < mask[0][0].length; x++ ) {

					if( mask[z][y][x] ) {

						values.add( src[z][y][x] );

					}

				}

			}

		}

		return values;

	}


	/**
	 * Collects object voxels (> bkgrnd) that have at least one face neighbour (6-connected) at or
	 * below bkgrnd. The padded border counts as background, so voxels on the array faces always
	 * qualify. Voxel coordinates are in src space, not padded space.
	 */
	public static SortedSet<Voxel> getAllEdges( double[][][] src, double bkgrnd, int grow_method ) {

		TreeSet<Voxel> edges = new TreeSet<Voxel>();

		double [][][] buffer = dilate( src );


		double [][][] dest = createDoubles( buffer.length, buffer[0].length, buffer[0][0].length, bkgrnd );

		if( growFromPoint( buffer, dest, bkgrnd, new coords3D( 0, 0, 0), grow_method ) ) {


			for( int z = 0; z < src.length; z++ ) {

				for( int y = 0; y < src[0].length; y++ ) {

					for( int x = 0; x < src[0][0].length; x++ ) {

						// Indices are offset by 1 because buffer carries the padded border;
						// neighbours at offset 0 and +2 therefore never leave the array.
						if( buffer[ z + 1][y+1][x+1 ] > bkgrnd ) {

							if(		( buffer[z][y+1][x+1] <= bkgrnd ) ||
									( buffer[z+2][y+1][x+1] <= bkgrnd ) ||
									( buffer[z+1][y][x+1] <= bkgrnd ) ||
									( buffer[ z+1][y+2][x+1] <= bkgrnd ) ||
									( buffer[z+1][y+1][x]  <= bkgrnd  ) ||
									( buffer[z+1][y+1][x+2] <= bkgrnd ) ) {

								edges.add( new Voxel(z, y, x, buffer[z+1][y+1][x+1] ) );

							}

						}

					}

				}

			}

		}

		return edges;

	}


	/**
	 * <p> <b><i> erode(slice):</i></b>
	 *		<br> <i>slice</i> == input array
	 *		<br> <i>returns:</i> An array that is the result of eroding the edge pixels from <i>slice</i>, if any.
	 *		<br><br>
	 *		This method zeroes every non-0 pixel that has a 0'ed neighbour (including diagonals)
	 *		inside <i>slice</i>. Internal 0'ed areas erode their borders as well.<br>
	 *		Positions outside of <i>slice</i> are not treated as background.
	 * </p>
	 *
	 * @param slice - <code>double[][] slice</code>
	 * @return the eroded slice
	 */
	public static double[][] erode( final double[][] slice ) {

		//result array
		double[][] result = new double[ slice.length ][ slice[0].length ];

		//scan the entire slice
		for( int y = 0; y < slice.length; y++ ) {

			for( int x = 0; x < slice[0].length; x++ ) {

				//'fill' result array
				result[y][x] = slice[y][x];

				//if this voxel is non-0, check neighbors
				if( slice[y][x] != 0 ) {

					//check neighbors
					for( int offsY = -1; offsY <= 1; offsY++) {

						int nY = y + offsY;

						//check for valid y
						if(( nY >= 0 ) && ( nY < slice.length)) {

							for( int offsX = -1; offsX <= 1; offsX++ ) {

								int nX = x + offsX;

								//check for valid x, & 0'ed value at [nY][nX]
								if( ( nX >= 0 ) && ( nX < slice[0].length ) && ( slice[nY][nX] == 0 ) ) {

									//we are on an edge, so kill this pixel
									result[y][x] = 0;

								}

							} //examine nearest neighbors along x-axis

						}

					} // examine nearest neighbors along y-axis

				}

			} // cycle across all rows in single slice

		} //cycle across all X & y-values in slice


		return result;

	}

	public static float[][] erode( final float[][] slice ) {

		//result array
		float[][] result = new float[ slice.length ][ slice[0].length ];

		//scan the entire slice
		for( int y = 0; y < slice.length; y++ ) {

			for( int x = 0; x < slice[0].length; x++ ) {

				//'fill' result array
				result[y][x] = slice[y][x];

				//if this voxel is non-0, check neighbors
				if( slice[y][x] != 0 ) {

					//check neighbors
					for( int offsY = -1; offsY <= 1; offsY++) {

						int nY = y + offsY;

						//check for valid y
						if(( nY >= 0 ) && ( nY < slice.length)) {

							for( int offsX = -1; offsX <= 1; offsX++ ) {

								int nX = x + offsX;

								//check for valid x, & 0'ed value at [nY][nX]
								if( ( nX >= 0 ) && ( nX < slice[0].length ) && ( slice[nY][nX] == 0 ) ) {

									//we are on an edge, so kill this pixel
									result[y][x] = 0;

								}

							} //examine nearest neighbors along x-axis

						}

					} // examine nearest neighbors along y-axis

				}

			} // cycle across all rows in single slice

		} //cycle across all X & y-values in slice


		return result;

	}


	public static VolumeWrapper erode( VolumeWrapper src, double null_value, int connectivity ) {

		final int max_distance = connectivity;
		final double background = null_value;
		final VolumeWrapper source = src;

		final VolumeWrapper dest = new VolumeWrapper( createDoubles( source.getZ(), source.getY(), source.getX(), background ) );


		final int[] steps = { -1, 0, 1 };

		class EdgeEroderClass {

			/**
			 * Any voxel on the outer layer of the volume, or equal to background, counts as an
			 * edge; this also keeps the neighbour reads in isEdge inside the array.
			 */
			public boolean OnEdge( int newX, int newY, int newZ ) {

				return  ( 	( newX <= 0 ) ||
							( newX >= ( source.getX()-1) ) ||
							( newY <= 0 ) ||
							( newY >= ( source.getY()-1) ) ||
							( newZ <= 0 ) |
							( newZ >= ( source.getZ() -1) ) ||
							( source.getVoxel( newZ, newY, newX ) == background ) );

			}

			public boolean isEdge( int newX, int newY, int newZ) {

				//early termination: if on an edge, we know it's an edge
				if( !OnEdge( newX, newY, newZ ) ) {

					for( int pz : steps ) {

						for( int py : steps ) {

							for( int px : steps ) {

								int distance = Math.abs( pz ) + Math.abs( py ) + Math.abs( px );

								// With connectivity 1 only the 6 face neighbours are tested; 3
								// tests all 26.
								if( ( distance != 0 ) &&
								    ( distance <= max_distance ) ) {

									if( source.getVoxel(newZ+pz, newY + py, newX + px ) == background ) {

										return true;

									}

								}

							}

						}

					}

					return false;

				}
				else {

					return true;

				}

			}

			public void erodeEdge() {

				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							// Edge voxels are left at the background value dest was filled with,
							// so one call strips one layer.
							if( !isEdge( x, y, z ) ) {

								dest.setVoxel( z, y, x, source.getVoxel( z, y, x ) );


							}

						}

					}

				}

			}

		}

		EdgeEroderClass edc = new EdgeEroderClass();

		edc.erodeEdge();

		return dest;

	}


	public static double [][][] erode( double [][][] src, double null_value, int connectivity ) {

		final int max_distance = connectivity;
		final double background = null_value;

		final VolumeWrapper source = new VolumeWrapper( src );

		final VolumeWrapper dest = new VolumeWrapper( createDoubles( source.getZ(), source.getY(), source.getX(), null_value ) );


		final int[] steps = { -1, 0, 1 };

		class EdgeEroderClass {

			public boolean OnEdge( int newX, int newY, int newZ ) {

				return  ( 	( newX <= 0 ) ||
							( newX >= ( source.getX()-1) ) ||
							( newY <= 0 ) ||
							( newY >= ( source.getY()-1) ) ||
							( newZ <= 0 ) |
							( newZ >= ( source.getZ() -1) ) ||
							( source.getVoxel( newZ, newY, newX ) == background ) );

			}

			public boolean isEdge( int newX, int newY, int newZ) {

				//early termination: if on an edge, we know it's an edge
				if( !OnEdge( newX, newY, newZ ) ) {

					for( int pz : steps ) {

						for( int py : steps ) {

							for( int px : steps ) {

								int distance = Math.abs( pz ) + Math.abs( py ) + Math.abs( px );

								if( ( distance != 0 ) &&
								    ( distance <= max_distance ) ) {

									if( source.getVoxel(newZ+pz, newY + py, newX + px ) == background ) {

										return true;

									}

								}

							}

						}

					}

					return false;

				}
				else {

					return true;

				}

			}

			public void erodeEdge() {

				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							if( !isEdge( x, y, z ) ) {

								dest.setVoxel( z, y, x, source.getVoxel( z, y, x ) );


							}

						}

					}

				}

			}

		}

		EdgeEroderClass edc = new EdgeEroderClass();

		edc.erodeEdge();


		return dest.getData();

	}


	public static float[][][] erode( float [][][] src, float null_value, int connectivity ) {

		int max_distance = connectivity;
		float background = null_value;

		float[][][] source = src;

		// The new array starts at 0, not null_value, so removed voxels read 0 whatever the
		// background is.
		float[][][] dest = new float[ src.length][ src[0].length][ src[0][0].length ];


		final int[] steps = { -1, 0, 1 };

		class EdgeEroderClass {

			public boolean OnEdge( int newX, int newY, int newZ ) {

				return  ( 	( newX <= 0 ) ||
							( newX >= ( source[0][0].length-1) ) ||
							( newY <= 0 ) ||
							( newY >= ( source[0].length-1) ) ||
							( newZ <= 0 ) |
							( newZ >= ( source.length -1) ) ||
							( source[newZ][newY][newX] == background ) );

			}

			public boolean isEdge( int newX, int newY, int newZ) {

				//early termination: if on an edge, we know it's an edge
				if( !OnEdge( newX, newY, newZ ) ) {

					for( int pz : steps ) {

						for( int py : steps ) {

							for( int px : steps ) {

								int distance = Math.abs( pz ) + Math.abs( py ) + Math.abs( px );

								if( ( distance != 0 ) &&
								    ( distance <= max_distance ) ) {

									if( source[newZ+pz][newY + py][newX + px] == background ) {

										return true;

									}

								}

							}

						}

					}

					return false;

				}
				else {

					return true;

				}

			}

			public void erodeEdge() {

				for( int z = 0; z < source.length; z++ ) {

					for( int y = 0; y < source[0].length; y++ ) {

						for( int x = 0; x < source[0][0].length; x++ ) {

							if( !isEdge( x, y, z ) ) {

								dest[z][y][x] = source[z][y][x];


							}

						}

					}

				}

			}

		}

		EdgeEroderClass edc = new EdgeEroderClass();

		edc.erodeEdge();

		return dest;

	}


	/**
	 * Copies in into out, except exterior-edge voxels whose value is at or below the largest
	 * exterior-edge value, which keep out's prior contents. Returns that largest value. Throws if
	 * the exterior mask has no true voxels, since last() needs a non-empty set.
	 */
	public static double erodeExteriorEdge( double [][][] in, double [][][] out, double bkgrnd, int growMethod, int connectivity ) {


		final int max_distance = connectivity;
		final int grow_method = growMethod;
		final double background = bkgrnd;

		final VolumeWrapper source = new VolumeWrapper( in );

		final VolumeWrapper dest = new VolumeWrapper( out );

		final int[] steps = { -1, 0, 1 };

		class EdgeEroderClass {

			SortedSet<Double> edgeValues = null;
			boolean[][][] edgeMask = (boolean [][][])null;

			public EdgeEroderClass() {

				// The mask is built once per call, from the unchanged input.
				edgeMask = MatrixOps.getExteriorEdgeMask( source.getData(), background, grow_method );
				edgeValues = MatrixOps.getMaskValues( edgeMask, source.getData() );

			}


			public double erodeEdge() {

				double valueToRemove = edgeValues.last().doubleValue();

				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							boolean isAnEdge = edgeMask[z][y][x];

							//if current voxel is not an edge, or is an edge with a value above the largest edge-value
							if( ( !isAnEdge ) ||
								( isAnEdge && ( source.getVoxel(z,y,x) > valueToRemove ) ) ) {
									//copy voxel value to new change volume
									dest.setVoxel( z, y, x, source.getVoxel( z, y, x ) );

							}

						}

					}

				}

				//now remove largest eroded value from the edge values
				edgeValues.remove( valueToRemove );

				//return the largest value to erode
				return valueToRemove;
			}

		} //end: inner class EdgeEroderClass

		EdgeEroderClass edc = new EdgeEroderClass();

		return edc.erodeEdge();

	}


	/**
	 * Finds the lowest-valued non-background edge voxel (by VoxelComparator order) and leaves
	 * every edge voxel with exactly that value uncopied into out. Returns that value.
	 * queue.remove() throws if there is no edge voxel that is not background.
	 */
	public static double erodeLowestEdge( double [][][] in, double [][][] out, double bkgrnd, int growMethod ) {


		final int grow_method = growMethod;
		final double background = bkgrnd;

		final VolumeWrapper source = new VolumeWrapper( in );

		final VolumeWrapper dest = new VolumeWrapper( out );

		final int[] steps = { -1, 0, 1 };

		class EdgeEroderClass {

			boolean[][][] edges = (boolean [][][])null;

			public EdgeEroderClass () {

				// Border and background flags are computed once, so isEdge does not repeat the
				// bounds test for each neighbour.
				edges = createEdges();

			}

			private boolean OnEdge( int newX, int newY, int newZ ) {

				//early termination: if new coordinate is on the array border, we know it's an edge
				//or if it is on the background
				return  ( 	( newX <= 0 )  ||
							( newX >= source.getX()-1 ) ||
							( newY <= 0 ) ||
							( newY >= source.getY()-1) ||
							( newZ <= 0 ) ||
							( newZ >= ( source.getZ() -1) ) ||
							( source.getVoxel( newZ, newY, newX ) == background ) );


			}

			private boolean[][][] createEdges() {

				boolean [][][] buf = new boolean[ source.getZ() ][ source.getY() ][ source.getX() ];

				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							buf[z][y][x] = OnEdge( x, y, z );

						}

					}

				}

				return buf;

			}

			public boolean isEdge( int newX, int newY, int newZ) {

				//early termination: if on an edge, we know it's an edge
				if( !edges[ newZ ][ newY ][ newX ] ) {

					//not on an edge, check neighbors
					for( int pz : steps ) {

						for( int py : steps ) {

							for( int px : steps ) {

								//skip the center voxel and neighbours beyond the grow method distance
								int distance = Math.abs( pz ) + Math.abs( py ) + Math.abs( px );

								// grow_method serves here as the neighbour distance limit, as
								// connectivity does in erode.
								if( ( distance != 0 ) &&
								    ( distance <= grow_method ) ) {
									//check for background...
									if( source.getVoxel(newZ+pz, newY + py, newX + px ) == background ) {

										return true;

									}

								}

							}

						}

					}

					return false;

				}
				else {

					return true;

				}

			}


			public double erodeEdge() {

				//use a priority queue to sort
				Comparator<VoxelClass> comparator = new VoxelComparator();
				PriorityQueue<VoxelClass> queue = new PriorityQueue<VoxelClass>(10, comparator);

				//cycle through entire volume
				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							//if the current voxel is on the edge, and is not background, add to queue
							if(( isEdge( x, y, z ) ) && ( source.getVoxel(z, y, x) != background )) {

								queue.add( new VoxelClass(x, y, z, source.getVoxel( z, y, x)) );

							}

						}

					}

				}

				//now grab the value of the first edge voxel in the queue
				double valueToRemove = queue.remove().value;

				//scan entire volume a second time
				for( int z = 0; z < source.getZ(); z++ ) {

					for( int y = 0; y < source.getY(); y++ ) {

						for( int x = 0; x < source.getX(); x++ ) {

							boolean isAnEdge = isEdge( x, y, z );

							//if current voxel is not an edge, or is an edge and is not equal to the removed edge-value
							if( ( !isAnEdge ) ||
								( isAnEdge && ( source.getVoxel(z,y,x) != valueToRemove ) ) ) {
									//copy voxel value to new change volume
									dest.setVoxel( z, y, x, source.getVoxel( z, y, x ) );

							}

						}

					}

				}

				//now remove all other entries containing valueToRemove
				while( queue.peek() != null && queue.peek().value == valueToRemove ) {

					queue.remove();

				}

				return valueToRemove;

			}

		}

		EdgeEroderClass edc = new EdgeEroderClass();

		return edc.erodeEdge();

	}


	/**
	 * <p> <b><i> removeObject(terrain, src, background):</i></b>
	 *		<br> <i>terrain</i> == array to scrape from.
	 *		<br> <i>src</i> == array describing object to scrape out of terrain.
	 *		<br> <i>background</i> == value to replace <i>terrain</i> values with.
	 *		<br> <i>returns:</i> The result of component subtraction: <br>
	 *			  all voxel values of <i>terrain</i> = <code>background</code>,
	 *			  where voxel values of <i>src != background</i>.
	 *		<br><br>
	 *		This array assumes <i>terrain</i> and <i>src</i> are trimmed exactly
	 *		around (though maybe not at origin) their data, that contents are equally
	 *		sized, and are the same resolution in each axis dimension (x,y,z).
	 * </p>
	 *
	 * @param terrain
	 * @param src
	 * @return
	 */
	public static double[][][] removeObject( double[][][] terrain, double[][][] src, double background ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					if (src[z][y][x] != background ) {

						terrain[ z ][ y ][ x ] = background;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}

	/**
	 * Here "object" means any src value > 0; negative src values do not clear terrain.
	 */
	public static double[][][] removeObject( double[][][] terrain, double[][][] src ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					if (src[z][y][x] > 0 ) {

						terrain[ z ][ y ][ x ] = 0;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}


	public static float[][][] removeObject( float[][][] terrain, float[][][] src, float background ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					if (src[z][y][x] != background ) {

						terrain[ z ][ y ][ x ] = background;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}

	public static float[][][] removeObject( float[][][] terrain, float[][][] src ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					if (src[z][y][x] > 0 ) {

						terrain[ z ][ y ][ x] = 0;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}


	public static int[][][] removeObject( int[][][] terrain, int[][][] src, int background ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					if (src[z][y][x] != background ) {

						terrain[ z ][ y ][ x] = background;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}

	/**
	 * <p> <b><i> removeObject(terrain, src):</i></b>
	 *		<br> <i>terrain</i> == array to scrape from.
	 *		<br> <i>src</i> == array describing object to scrape out of terrain.
	 *
	 *		<br> <i>returns:</i> The result of component subtraction: <br>
	 *			  all voxel values of <i>terrain</i> = <code>0</code>,
	 *			  where voxel values of <i>src &gt; 0</i>.
	 *		<br><br>
	 *		This array assumes <i>terrain</i> and <i>src</i> are trimmed exactly
	 *		around (though maybe not at origin) their data, that contents are equally
	 *		sized, and are the same resolution in each axis dimension (x,y,z).
	 * </p>
	 *
	 * @param terrain
	 * @param src
	 * @return
	 */
	public static int[][][] removeObject( int[][][] terrain, int[][][] src ) {

		for( int z = 0; z < terrain.length; z++ ) {

			for( int y = 0; y < terrain[0].length; y++ ) {

				for( int x = 0; x < terrain[0][0].length; x++ ) {

					if (src[z][y][x] > 0 ) {

						terrain[ z ][ y ][ x ] = 0;

					}

				}

			}

		}

		//updated terrain
		return terrain;

	}


	/**
	 * The result is 2 larger per axis with a zero border; this pads, it does not grow the object.
	 */
	private static double[][][] dilate( double [][][] src ) {

		//new destination array
		double[][][] dst = new double[ src.length + 2 ][ src[0].length + 2 ][ src[0][0].length + 2];

		//copy contents of <i>src</i> into <i>dest</i>, but shift all voxels 1 along x, y & z-axis -- 0'ed borders
		for( int z = 0; z < src.length; z++ ) {

			for( int y = 0; y < src[0].length; y++ ) {

				for( int x = 0; x < src[0][0].length; x++ ) {

					//copy current vector into shifted dest[z+1][y+1]
					System.arraycopy( src[z][y], 0, dst[z+1][y+1], 1, src[0][0].length );

				}

			}

		}

		//mission accomplished
		return dst;


	}

	private static boolean[][][] dilate( boolean [][][] src ) {

		//new destination array
		boolean[][][] dst = new boolean[ src.length + 2 ][ src[0].length + 2 ][ src[0][0].length + 2];

		//copy contents of <i>src</i> into <i>dest</i>, but shift all voxels 1 along x, y & z-axis -- false borders
		for( int z = 0; z < src.length; z++ ) {

			for( int y = 0; y < src[0].length; y++ ) {

					//copy current vector into shifted dest[z+1][y+1]
					System.arraycopy( src[z][y], 0, dst[z+1][y+1], 1, src[0][0].length );

			}

		}

		//mission accomplished
		return dst;


	}
	/**
	 * Returns true only if at least one terrain voxel was moved; only then is src's data replaced
	 * by the grown copy. Each call grows by at most one step of max_distance, so callers repeat it
	 * until it returns false.
	 */
	public static boolean dilateInto( VolumeWrapper src, VolumeWrapper terrain, double null_value, int grow_method ) {

		final VolumeWrapper theSource = src;
		// Writes go to a separate copy so that voxels added in this pass are not dilated again
		// before the pass ends.
		final VolumeWrapper theDest = new VolumeWrapper( theSource.getData(), true );
		final VolumeWrapper theTerrain = terrain;
		final double background = null_value;
		final int max_distance = grow_method;

		final int[] steps = { -1, 0, 1 };

		class EdgeDilatorClass {

			private void prepareTerrain() {

				for( int z = 0; z < theSource.getZ(); z++ ) {

					for( int y = 0; y < theSource.getY(); y++ ) {

						for( int x = 0; x < theSource.getX(); x++ ) {

							if( theSource.getVoxel( z, y, x ) != background ) {

								theTerrain.setVoxel( z, y, x, background );

							}

						}


					}

				}

			}

			private boolean validCoordinate( int z, int y, int x ) {

				return  ((z >= 0 ) && ( z < theSource.getZ()) &&
					( y >= 0 ) &&  ( y < theSource.getY())  &&
					( x >= 0 ) && ( x < theSource.getX()) );

			}

			private boolean dilateEdge( int z, int y, int x ) {

				boolean grew = false;

				for( int pz : steps ) {

					for( int py : steps ) {

						for( int px : steps ) {

							// Manhattan distance of the offset: 1 reaches the 6 face neighbours, 2
							// adds the 12 edge neighbours, 3 adds the 8 corners (26 in all).
							int distance = Math.abs(pz) + Math.abs(py) + Math.abs( px );

							if( ( distance != 0 ) && ( distance <= max_distance )) {

								if( validCoordinate( z+pz, y+py, x+px ) ) {

									// Each claimed terrain voxel is set to background right away,
									// so no later source voxel can copy it a second time in the
									// same pass.
									if( theTerrain.getVoxel(z+pz, y+py, x+px) != background ) {

										theDest.setVoxel( z+pz, y+py, x+px, theTerrain.getVoxel( z+pz,y+py,x+px) );
										theTerrain.setVoxel( z+pz, y+py, x+px, background );
										grew = true;

									}

								}

							}

						}

					}

				}

				return grew;

			}

			public boolean dilate() {

				// Terrain voxels under existing object voxels are cleared first, so dilation only
				// claims terrain outside the object.
				prepareTerrain();

				//assume there is no edge, until proven otherwise
				boolean grew = false;

				for( int z = 0; z < theSource.getZ(); z++ ) {

					for( int y = 0; y < theSource.getY(); y++ ) {

						for( int x = 0; x < theSource.getX(); x++ ) {

							//do not dilate null values
							if( theSource.getVoxel(z, y, x) != background ) {

								// dilateEdge is called first so the || cannot skip it once grew is
								// already true.
								grew = dilateEdge( z, y, x ) || grew;

							}

						}

					}

				}

				return grew;

			}

		} //end inner class EdgeDilatorClass

		//Create an edge dilator
		EdgeDilatorClass edc = new EdgeDilatorClass();

		//perform the dilation
		if( edc.dilate() ) {

			//save the results of the dilation to source container
			theSource.setData( theDest.getData() );
			//indicate dilation took place
			return true;

		}
		else {

			//dilation did not take place
			return false;

		}

	}

	public static int getPixelCount( double [] vector, double threshold ) {

		int count = 0;

		for( double cell : vector ) {

			// Only values strictly above threshold count; a value equal to threshold is not
			// counted.
			count += (cell > threshold ) ? 1 : 0 ;

		}

		return count;

	}


	public static int getPixelCount( float [] vector, float threshold ) {

		int count = 0;

		for( float cell : vector ) {

			count += ( cell > threshold ) ? 1 : 0 ;

		}

		return count;

	}


	public static int getPixelCount( double [][] slice, double threshold ) {

		int count = 0;

		for( double[] vector : slice ) {

			count += getPixelCount( vector, threshold );

		}

		return count;

	}


	public static int getPixelCount( float [][] slice, float threshold ) {

		int count = 0;

		for( float[] vector : slice ) {

			count += getPixelCount( vector, threshold );

		}

		return count;

	}


	public static int getPixelCount( double [][][] volume, double threshold ) {

		int count = 0;

		for( double[][] slice : volume ) {

			count += getPixelCount( slice, threshold );

		}

		return count;

	}


	public static int getPixelCount( float [][][] volume, float threshold ) {

		int count = 0;

		for( float[][] slice : volume ) {

			count += getPixelCount( slice, threshold );

		}

		return count;

	}

}
