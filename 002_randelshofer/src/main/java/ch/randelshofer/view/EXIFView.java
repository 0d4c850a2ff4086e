/*
 * Shows the EXIF and TIFF metadata of an image as a tree of image file directories.
 * setCommandContext opens an ImageInputStream on the data handler's source in a background Worker,
 * runs EXIFReader and walks the resulting TIFFNode tree in preorder. It builds a Swing tree whose
 * nodes hold IFDStructNode objects, and each field is added to the node of the directory that
 * encloses it. Each IFDStructNode supplies a description, a table of its fields and highlighted
 * byte ranges. Raw bytes are read back later from the shared iin stream, which stays open until
 * dispose closes it.
 */
package ch.randelshofer.view;

import ch.randelshofer.util.Strings;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jhotdraw.gui.Worker;
import org.monte.media.binary.BinaryPanel;
import org.monte.media.binary.StructTableModel;
import org.monte.media.exif.EXIFReader;
import org.monte.media.io.ByteArrayImageInputStream;
import org.monte.media.tiff.BaselineTagSet;
import org.monte.media.tiff.FileSegment;
import org.monte.media.tiff.IFD;
import org.monte.media.tiff.IFDDataType;
import org.monte.media.tiff.IFDEntry;
import org.monte.media.tiff.TIFFDirectory;
import org.monte.media.tiff.TIFFField;
import org.monte.media.tiff.TIFFNode;
import org.monte.media.tiff.TIFFTag;

/**
 * Shows the EXIF meta data of an image as a tree of image file directories.
 */
public class EXIFView extends AbstractStructView {

	/** The data source. */
	private ImageInputStream iin;

	/**
	 * Adapts one TIFFDirectory to a StructNode. The constructor copies the directory's name,
	 * index, segments, offset, length and IFD, and the tree walk in setCommandContext then adds
	 * the directory's child fields and subdirectories.
	 */
	private class IFDStructNode implements StructNode {

		private String name;
		private int count;
		private long offset;
		/** The file segments which make up the TIFF stream of this IFD. */
		private ArrayList<FileSegment> tiffSeg;
		private ArrayList<TIFFField> fieldList;
		private ArrayList<TIFFDirectory> directoryList;
		private long length;
		private IFD ifd;
		private int indexInParent;

		public IFDStructNode(TIFFDirectory dir) {
			name = dir.getName();
			count = dir.getCount();
			indexInParent = dir.getIndex();
			tiffSeg = dir.getFileSegments();
			offset = dir.getOffset();
			length = dir.getLength();
			ifd = dir.getIFD();
			fieldList = new ArrayList<TIFFField>();
			directoryList = new ArrayList<TIFFDirectory>();
		}

		public void add(TIFFField field) {
			fieldList.add(field);
		}

		public void add(TIFFDirectory directory) {
			directoryList.add(directory);
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return name;
		}

		public int getCount() {
			return count;
		}

		/**
		 * Sums the lengths of the file segments; for example, segments of 100 and 40 bytes give
		 * 140, and a null segment list gives 0.
		 */
		public long getSize() {
			if (tiffSeg == null) {
				return 0L;
			}
			long size = 0;
			for (FileSegment seg : tiffSeg) {
				size += seg.getLength();
			}
			return size;
		}

		private ArrayList<FileSegment> getTIFFSegments() {
			return tiffSeg;
		}

		/**
		 * Uses the start of the first file segment when there is one and falls back to the
		 * directory's own offset otherwise.
		 */
		public long getOffset() {
			if (tiffSeg != null && tiffSeg.size() != 0) {
				return tiffSeg.get(0).getOffset();
			}
			return offset;
		}

		/**
		 * Builds HTML text. "Image" and "Track" nodes get only their index, while other nodes get
		 * a paragraph if their name is known, plus the offset in decimal and hex, e.g. 8 gives
		 * "offset 8 (0x8)".
		 */
		public String getDescription() {
			StringBuilder buf = new StringBuilder();
			if (name.equals("Image") || name.equals("Track")) {
				buf.append("<p>Meta Data for " + name + " " + indexInParent + ".</p>");
			} else {
				if (name.equals("TIFF")) {
					buf.append("<p>The tags in a baseline TIFF Image File Directory (TIFF IFD) describe the structure "
							+ "and characteristics of the image data contained in the file."
							+ "</p>");
				} else if (name.equals("EXIF")) {
					buf.append("<p>The tags in an \"Exchangeable\" Image File Directory (EXIF IFD) describe the camera "
							+ "settings and picture taking conditions under which the image was created."
							+ "</p>");
				} else if (name.equals("Interoperability")) {
					buf.append("<p>The \"Interoperability\" Image File Directory (Interoperability IFD) is composed of tags "
							+ "which support the interoperability between devices."
							+ "</p>");
				} else if (name.equals("GPS")) {
					buf.append("<p>The tags in a \"Global Positioning System\" Image File Directory (GPS IFD) provide "
							+ "world location data which was available when the picture was taken."
							+ "</p>");
				} else if (name.equals("MPF")) {
					buf.append("<p>The tags in the \"Multi Picture Format\" Image File Directory (MPF IFD) provide "
							+ "information about the images contained in the file."
							+ "</p>");
				} else if (name.equals("MP Entry Information")) {
					buf.append("<p>This list has been synthesized from the MPEntryInformation tag of "
							+ "the parent IFD."
							+ "</p>");
				}
				// An offset of -1 means the position is unknown, so the location sentence is left
				// out.
				if (offset != -1) {
					buf.append("<p>The IFD is located at offset " + offset + " (0x" + Long.toHexString(offset) + ") inside of the TIFF stream.</p>");
				}
			}
			return buf.toString();
		}

		public StructTableModel getStructTableModel() {
			return new EXIFTableModel(fieldList);
		}

		/**
		 * Formats the tag, type, count and value offset in hex; this string labels every highlight
		 * made from an entry.
		 */
		private String toString(IFDEntry e) {
			return "IFD Entry: tag:0x" + Integer.toHexString(e.getTagNumber())
					+ " type:0x" + Integer.toHexString(e.getTypeNumber())
					+ " count:0x" + Long.toHexString(e.getCount())
					+ " valueOffset:0x" + Long.toHexString(e.getValueOffset());
		}

		/**
		 * Marks the first 2 bytes at the offset as the entry count, and marks 2 bytes before
		 * offset+length as the next pointer when the IFD has one. For each entry it marks the
		 * 8-byte head at the entry offset when that offset is known. Inline data gets 4 bytes at
		 * the data offset. Otherwise it marks a 4-byte pointer at entryOffset+8 and getLength()
		 * bytes at the data offset. For example, an entry at 10 with 12 bytes at 200 yields 10–18,
		 * 18–22 and 200–212. Fields are skipped when their data offset is -1 or their tag number
		 * is negative.
		 */
		public List<BinaryPanel.Highlight> getRawDataHighlights() {
			ArrayList<BinaryPanel.Highlight> h = new ArrayList<BinaryPanel.Highlight>();
			h.add(new BinaryPanel.Highlight(offset, offset + 2, BinaryPanel.HIGHLIGHT_COLORS[5], "IFD Entry Count:"+getCount()));
			if (ifd != null && ifd.hasNextOffset()) {
				h.add(new BinaryPanel.Highlight(offset + length - 2, offset + length, BinaryPanel.HIGHLIGHT_COLORS[1], "Next IFD Pointer:0x" + Long.toHexString(ifd.getNextOffset())));
			}
			for (TIFFField field : fieldList) {
				if (field.getIFDEntry() != null) {
					if (field.getIFDEntry().getDataOffset() != -1) {
						IFDEntry entry = field.getIFDEntry();
						if (entry.getTagNumber() >= 0) {
							if (entry.isDataInValueOffset()) {
								if (entry.getEntryOffset() != -1) {
									h.add(new BinaryPanel.Highlight(entry.getEntryOffset(), entry.getEntryOffset() + 8, BinaryPanel.HIGHLIGHT_COLORS[2], toString(entry)));
								}
								h.add(new BinaryPanel.Highlight(entry.getDataOffset(), entry.getDataOffset() + 4, BinaryPanel.HIGHLIGHT_COLORS[3], toString(entry)));
							} else {
								if (entry.getEntryOffset() != -1) {
									h.add(new BinaryPanel.Highlight(entry.getEntryOffset(), entry.getEntryOffset() + 8, BinaryPanel.HIGHLIGHT_COLORS[2], toString(entry)));
								}
								h.add(new BinaryPanel.Highlight(entry.getEntryOffset() + 8, entry.getEntryOffset() + 12, BinaryPanel.HIGHLIGHT_COLORS[1], toString(entry)));
								h.add(new BinaryPanel.Highlight(entry.getDataOffset(), entry.getDataOffset() + entry.getLength(), BinaryPanel.HIGHLIGHT_COLORS[3], toString(entry)));
							}
						}
					}
				}
			}
			// Subdirectory entries are marked the same way as field entries, without the data
			// offset and tag checks.
			for (TIFFDirectory dir : directoryList) {
				IFDEntry entry = dir.getIFDEntry();
				if (entry != null) {
					if (entry.isDataInValueOffset()) {
						if (entry.getEntryOffset() != -1) {
							h.add(new BinaryPanel.Highlight(entry.getEntryOffset(), entry.getEntryOffset() + 8, BinaryPanel.HIGHLIGHT_COLORS[2], toString(entry)));
						}
						h.add(new BinaryPanel.Highlight(entry.getDataOffset(), entry.getDataOffset() + 4, BinaryPanel.HIGHLIGHT_COLORS[3], toString(entry)));
					} else {
						if (entry.getEntryOffset() != -1) {
							h.add(new BinaryPanel.Highlight(entry.getEntryOffset(), entry.getEntryOffset() + 8, BinaryPanel.HIGHLIGHT_COLORS[2], toString(entry)));
						}
						h.add(new BinaryPanel.Highlight(entry.getEntryOffset() + 8, entry.getEntryOffset() + 12, BinaryPanel.HIGHLIGHT_COLORS[1], toString(entry)));
						h.add(new BinaryPanel.Highlight(entry.getDataOffset(), entry.getDataOffset() + entry.getLength(), BinaryPanel.HIGHLIGHT_COLORS[3], toString(entry)));
					}
				}
			}
			return h;
		}

		/**
		 * Maps an offset in the logical TIFF stream onto the file segments by subtracting each
		 * segment's length until the offset falls inside one. For example, with segments of 100
		 * and 50 bytes, offset 120 becomes 20 in the second segment. The method seeks to that
		 * segment's start plus 20 and reads at most 30 bytes there. On an IOException the trace is
		 * printed and the buffer is returned as filled so far.
		 */
		public byte[] getRawData(long offset, int length) {
			byte[] buf = new byte[length];
			try {
				long offsetInSeg = offset;
				int offsetInBuf = 0;
				for (FileSegment seg : tiffSeg) {
					if (offsetInSeg < seg.getLength()) {
						iin.seek(seg.getOffset() + offsetInSeg);
						// Taking the minimum with the int length keeps the value inside int range
						// before the cast.
						int lengthInSeg = (int) Math.min(length, seg.getLength() - offsetInSeg);
						int readCount = iin.read(buf, offsetInBuf, lengthInSeg);
						offsetInBuf += readCount;
					}
					offsetInSeg -= seg.getLength();
					if (offsetInSeg < 0) {
						break;
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return buf;
		}

		public int getIndexInParent() {
			return indexInParent;
		}

		public boolean hasRawData() {
			return tiffSeg != null && tiffSeg.size() > 0;
		}

		@Override
		public String toString() {
			return name + " " + indexInParent;
		}

		private long getLength() {
			return length;
		}

		public File getFile() {
			return null;
		}
	}

	/**
	 * Table of one node's fields, one row per field in list order, with ID, Name, Type and Value
	 * columns. It reads the list it is given, which is the node's own fieldList.
	 */
	private static class EXIFTableModel extends StructTableModel {

		private ArrayList<TIFFField> data;
		private HashMap<Enum, Object> map;
		private Class[] columnClasses = {String.class, String.class, String.class, Object.class};
		private String[] columnNames = {"ID", "Name", "Type", "Value"};

		public EXIFTableModel(ArrayList<TIFFField> data) {
			super(null, null);
			this.data = data;
		}

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public Class getColumnClass(int column) {
			return columnClasses[column];
		}

		/**
		 * Column 0 shows the tag number in hex, or "---" for synthetic tags. Column 1 shows the
		 * tag name split into words, or "unknown". Column 2 shows the type, followed by "[3]" for
		 * a count of 3 and nothing for a count of 1. Column 3, and any higher column, shows the
		 * tag's pretty-formatted data, or the raw data when there is no tag.
		 */
		public Object getValueAt(int row, int column) {
			TIFFField mde = data.get(row);
			switch (column) {
				case 0:
					if (mde.getTag() != null && mde.getTag().isSynthetic()) {
						return "---";
					} else {
						return "0x" + Integer.toHexString(mde.getTagNumber());
					}
				case 1: {
					TIFFTag tag = mde.getTag();
					return tag == null ? "unknown"
							: Strings.camelToWords(tag.toString());
				}
				case 2: {

					IFDDataType tt = mde.getType();
					return (tt == null ? mde.getType() + "" : tt.toString())
							+ (mde.getCount() == 1 ? "" : "[" + mde.getCount() + "]");
				}
				case 3:
				default: {
					if (mde.getTag() != null) {
						return mde.getTag().prettyFormat(mde.getData());
					}
					return mde.getData();
				}
			}
		}
	}

	/** Creates new form. */
	public EXIFView() {
		initComponents();
	}

	@Override
	public void setCommandContext(String verb, final DataHandler dh) throws IOException {
		// The wait cursor stays until the worker's finished method restores the default cursor.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Worker<DefaultTreeModel> worker = new Worker<DefaultTreeModel>() {

			@Override
			public DefaultTreeModel construct() throws IOException {
				// File sources are read straight from the file, and other sources are cached in
				// memory so that later seeks in getRawData work. The stream is kept in iin for
				// those reads.
				if (dh.getDataSource() instanceof FileDataSource) {
					iin = new FileImageInputStream(((FileDataSource)dh.getDataSource()).getFile());
				} else {
					iin = new MemoryCacheImageInputStream(dh.getInputStream());
				}
				EXIFReader reader = new EXIFReader(iin);
				reader.read();
				DefaultMutableTreeNode viewRoot = new DefaultMutableTreeNode();
				DefaultTreeModel dtm = new DefaultTreeModel(viewRoot);
				TIFFNode mdRoot = reader.getMetaDataTree();
				// Two parallel stacks hold the metadata ancestors of the current item and their
				// view nodes, and are pushed and popped together so both keep the same depth.
				Stack<TIFFNode> mdStack = new Stack<TIFFNode>();
				Stack<DefaultMutableTreeNode> viewStack = new Stack<DefaultMutableTreeNode>();
				viewStack.push(viewRoot);

				if (mdRoot != null) {
					for (Iterator<TIFFNode> i = mdRoot.preorderIterator(); i.hasNext();) {
						TIFFNode item = i.next();
						// Pops both stacks until the top is the item's parent. For example, after
						// a field under directory B, which is under A, a sibling directory of B
						// pops the field and B, leaving A on top.
						while (!mdStack.isEmpty() && item.getParent() != mdStack.peek()) {
							mdStack.pop();
							viewStack.pop();
						}
						mdStack.push(item);

						if (item instanceof TIFFDirectory) {
							TIFFDirectory dir = (TIFFDirectory) item;
							IFDStructNode structNode = new IFDStructNode(dir);
							DefaultMutableTreeNode viewNode = new DefaultMutableTreeNode(structNode);
							viewStack.peek().add(viewNode);
							// The invisible root has no user object, so top-level directories are
							// not registered with any parent node.
							IFDStructNode parentStructNode = (IFDStructNode) viewStack.peek().getUserObject();
							if (parentStructNode != null) {
								parentStructNode.add(dir);
							}
							viewStack.push(viewNode);
						} else if (item instanceof TIFFField) {
							TIFFField mde = (TIFFField) item;
							IFDStructNode structNode = (IFDStructNode) viewStack.peek().getUserObject();
							DefaultMutableTreeNode viewNode = viewStack.peek();
							// A field with the baseline tag set's tag -1 holds a byte array, which
							// is decoded with ImageIO and replaced by the resulting image.
							if (mde.getTag() == BaselineTagSet.getInstance().getTag(-1)) {
								mde.setData(ImageIO.read(new ByteArrayImageInputStream((byte[]) mde.getData())));
							}
							structNode.add(mde);
							// A null placeholder keeps the view stack in step with the metadata
							// stack, since fields get no tree node of their own.
							viewStack.push(null);
						}
					}
				}

				// When there is a single top-level directory, it becomes the root itself so the
				// tree has no empty top level.
				if (viewRoot.getChildCount() == 1) {
					dtm.setRoot(viewRoot.getChildAt(0));
					viewRoot.remove(0);
				}

				return dtm;
			}

			@Override
			protected void failed(Throwable error) {
				// On failure the view's content is replaced by a label showing the error.
				removeAll();
				add(new JLabel(error.toString()));
				error.printStackTrace();
				validate();
			}

			@Override
			protected void done(DefaultTreeModel dtm) {
				// Installs the model, then expands and selects the first row, and places the
				// divider 20 pixels past the tree's preferred width.
				getTree().setModel(dtm);
				getTree().expandRow(0);
				getTree().setSelectionRow(0);
				getSplitPane().setDividerLocation(getTree().getPreferredSize().width + 20);
			}

			@Override
			protected void finished() {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		};
		worker.start();
	}

	@Override
	public void dispose() {
		// Close errors are ignored, and the field is cleared so a second dispose does nothing.
		if (iin != null) {
			try {
				iin.close();
			} catch (IOException ex) {
			}
			iin = null;
		}
		super.dispose();
	}

	@Override
	protected void updateViewProperties() {
		super.updateViewProperties();
		getViewProperties().put("title", " as EXIF");
	}

	@Override
	public String toString() {
	  return "EXIF Meta Data View";
	}

	private void initComponents() {
	}
}
