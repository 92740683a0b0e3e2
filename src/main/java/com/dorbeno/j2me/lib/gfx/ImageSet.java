/*
 * Parses a binary index of named frame sequences into ImageSequence objects held per instance, and
 * loads their PNG textures as frames need them. The constructor registers the instance in a static
 * list and then reads the header, one block per frame of each labelled sequence, and an optional
 * section of sliced sequences. A frame's texture is loaded by loadImage(ImageSequence, int), which
 * calls getImageSet, then loadImage(String), which first reuses an image already resident in any
 * registered set via findImageGlobal. Shared static state is the list of sets, a one-slot cache of
 * the last source image, the font characters and the video memory total.
 */
package com.dorbeno.j2me.lib.gfx;

import android.util.Log;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.j2meImage;

public class ImageSet
{
	// flags
	public static final byte cFlagIsAFont				= 0x01;
	public static final byte cFlagContainsOffsets		= 0x02;
	/**
	 * When set in the header, a second section of sliced sequences follows the frame records.
	 */
	public static final byte cFlagContainsSlicedImages	= 0x04;

	// record flags
	public static final byte cRecordFlagXCropped		= 0x01;
	/**
	 * Each cropped axis adds two shorts (offset, then size) after the frame rectangle.
	 */
	public static final byte cRecordFlagYCropped		= 0x02;
	/**
	 * With this record flag the rectangle is read as byte width and height plus three skipped
	 * shorts, and x and y stay 0.
	 */
	public static final byte cRecordFlagSliceIndex		= 0x04;

	/**
	 * Header flags of the last index read; they are also passed to each ImageSequence.setup of the
	 * first section.
	 */
	public byte flags;

// vars
	// Hash of ImageSequence's
	private Hashtable hashImageSeqCache	= new Hashtable();

	/**
	 * Name paired with imagesetimage in the one-slot cache kept by getImageSet.
	 */
	private static String imagesetname;

	//! Used to cache the most recent source image so as to avoid reloading it
	private static j2meImage imagesetimage = null;
	//! List of all Imagesets
	private static Vector vecImagesets = new Vector();

	//! Used to display how much video memory has been consumed by the app
	public static int totalVideoMemoryUsed = 0;

	private String source_is_anim[] = null;

	/**
	 * Static and reset by every constructor, so it holds the font characters of the most recently
	 * constructed set, in frame read order.
	 */
	static public String sCharacters;

// methods
	public ImageSet( String sIndexFile, boolean fLoadImages )
	{
		sCharacters = "";

		Log.i( "HungryShark", "\n" +
			"Trying to Load binary imageset: " +
			sIndexFile + ".idx"
		);

		InputStream R = Application.openResourceAsStream( sIndexFile + ".idx" );
		// The set is registered even when the index fails to open, so it is still searched by
		// findImageGlobal and reported by printResidentImagesGlobal until destruct is called.
		vecImagesets.addElement( this );
		if ( R != null ) {
			loadImageSetBinary( sIndexFile, R, fLoadImages );
		} else {
			Log.i( "HungryShark", "\n" +
				"\n" +
				"*******************************************************\n" +
				"Error: Unable to open " + sIndexFile + "\n" +
				"*******************************************************\n" +
				"\n" +
				"\n"
			);
		}

		Application.gc();

		Log.i( "HungryShark", "Loaded Imageset" );
	}

	/**
	 * Reads big-endian values in a fixed order. A missing optional field shifts every later read,
	 * so the order of the flag checks below must match the writer of the index.
	 */
	private void loadImageSetBinary( String file_idx, InputStream idx_inputstream, boolean fLoadImages )
	{
		DataInputStream reader = new DataInputStream( idx_inputstream );

		Application.printMemoryStatus();

		int start = 0;
		int end = file_idx.indexOf( "." );
		// Skips the first character and stops before the first '.', so "/abc.x" gives "abc". The
		// name must contain a '.', or substring throws, and that exception is not the IOException
		// caught below.
		String nameImageSet = file_idx.substring( start + 1, end );

		int frames;
		int entries;
		int files;

		try {
			// Header: short version, byte flags, short file count, then a short total frame count
			// across all labels.
			int version = reader.readShort();
			flags = reader.readByte();
			files = reader.readShort();
			entries = reader.readShort();

			Log.i( "HungryShark", "loadImageSetBinary: " + nameImageSet + " file version: " + version + " entries: " + entries + " files: " + files );

			// the entry counter advances once per frame read
			for ( int j=0; j < entries; ) {
				int x;
				int w;
				int y;
				int h;

				// Each label block is a short frame count and a UTF label, followed by that many
				// frame records.
				frames = reader.readShort();
				String labelName = reader.readUTF();
				Log.i( "HungryShark", "labelName: " + labelName + " frames: " + frames );

				// A repeated label is only logged; the new sequence replaces the old one in the
				// hash.
				ImageSequence imageSeq = (ImageSequence) hashImageSeqCache.get( labelName );
				if ( imageSeq != null ) {
					Log.i( "HungryShark", "Assertion Failure: imageSeq == null with msg: " + labelName + " already exists!\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[105]" );
				}

				imageSeq = new ImageSequence();
				hashImageSeqCache.put( labelName, imageSeq );

				imageSeq.setup( flags, frames, files );

				for ( int i=0; i < frames; i++ ) {
					byte bKlud = reader.readByte();
					byte bImgIndex = reader.readByte();
					short charCode = (short) -1;

					String texName;
					// Pads the image index to two digits, so index 3 with prefix "abc" gives
					// "abc_03.png" and index 12 gives "abc_12.png".
					if ( bImgIndex > 9 ) {
						texName = nameImageSet + "_" + bImgIndex + ".png";
					} else {
						texName = nameImageSet + "_0" + bImgIndex + ".png";
					}

					imageSeq.addImageIfNew( texName );

					// Maps frame i to the slot of its texture file, so frames that share a PNG
					// share one loaded image.
					if ( imageSeq.imageIndex != null ) {
						imageSeq.imageIndex[ i ] = (byte) imageSeq.getImageIndex( texName );
						if ( imageSeq.imageIndex[ i ] == -1 ) {
							Log.i( "HungryShark", "Assertion Failure: imageSeq.imageIndex[i] != -1\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[130]" );
							try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
						}
					}

					x = 0;
					y = 0; 
					if ( (bKlud & cRecordFlagSliceIndex) != 0 ) {
						w = reader.readByte();
						h = reader.readByte();
						for ( int k=0; k<3; k++ ) {
							reader.readShort();
						}
					} else {
						x = reader.readShort();
						y = reader.readShort(); 
						w = reader.readShort(); 
						h = reader.readShort();
					}

					int offsetx=0;
					int offsety=0;
					int offsetw=0;
					int offseth=0;

					// X cropping is read before Y cropping; both, one or neither may be present.
					if ( (bKlud & cRecordFlagXCropped) != 0 ) {
						offsetx = reader.readShort();
						offsetw = reader.readShort();
					}
					if ( (bKlud & cRecordFlagYCropped) != 0 ) {
						offsety = reader.readShort();
						offseth = reader.readShort();
					}

					// Font sets carry one short character code at the end of each frame record.
					if ( (flags & cFlagIsAFont) != 0 ) {
						// read in character
						charCode = reader.readShort();
					}

					imageSeq.setRect( i, x, y, w, h, offsetx, offsety, offsetw, offseth );
	
					// Loading during parsing happens after setRect, so the frame's rectangle is
					// already stored when its texture is fetched.
					if ( fLoadImages ) {
						loadImage( imageSeq, i );
					}

					if ( (flags & cFlagIsAFont) != 0 ) {
						if ( charCode == (short) -1 ) {
							Log.i( "HungryShark", "Assertion Failure: charCode != -1\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[181]" );
							try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
						}
						// Appends in read order, so the n-th font frame read lines up with the
						// n-th character.
						sCharacters += ( char )charCode;
					}
					// Counts frames, not labels, which is why the outer loop compares against the
					// header's total frame count.
					j++;
				}
			}

			// This section has its own short total frame count, and each label block holds
			// rectangles of four shorts only.
			if ( (flags & cFlagContainsSlicedImages) != 0 ) {
				entries = reader.readShort();

				for ( int j=0; j < entries; ) {
					frames = reader.readShort();
					String labelName = reader.readUTF();
					Log.i( "HungryShark", "labelName: " + labelName + " frames: " + frames );

					ImageSequence imageSeq = (ImageSequence) hashImageSeqCache.get( labelName );
					if ( imageSeq != null ) {
						Log.i( "HungryShark", "Assertion Failure: imageSeq == null with msg: " + labelName + " already exists!\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[197]" );
					}

					imageSeq = new ImageSequence();
					hashImageSeqCache.put( labelName, imageSeq );

					// Flags 0 and one file: these sequences have no crop, font or per-frame image
					// index data, and loadImage then uses image slot 0.
					imageSeq.setup( (byte) 0, frames, 1 );

					for ( int i=0; i < frames; i++ ) {
						int x = reader.readShort();
						int y = reader.readShort(); 
						int w = reader.readShort(); 
						int h = reader.readShort();

						imageSeq.setRect( i, x, y, w, h, 0, 0, 0, 0 );
						Log.i( "HungryShark", " x: " + x + " y: " + y + " w: " + w + " h: " + h );
						j++;
					}

				}
			}

			Log.i( "HungryShark", "Finished loading imageset..." );

			reader.close();
		} 
		catch ( IOException err )
		{
			// Sequences parsed before the failure stay in the hash, with their later frames left
			// as setup made them.
			try { reader.close(); } catch ( IOException closeErr ) {}
			Log.i( "HungryShark", "\n" + 
				"\n" + 
				"*******************************************************\n" +
				"Failed reading imageset " + err.toString() + " " + nameImageSet + "\n" +
				"*******************************************************\n" +
				"\n" + 
				"\n"
			);

		}

		Application.printMemoryStatus();
	}

	/**
	 * Only removes the set from the global list; its sequences and loaded images stay referenced
	 * by this instance.
	 */
	public void destruct()
	{
		vecImagesets.removeElement( this );
	}

	/**
	 * Returns -1 for an unknown label, otherwise the frame count given to setup.
	 */
	public int getNumFrames( String sName ) {
		ImageSequence imageSeq = (ImageSequence) hashImageSeqCache.get( sName );

		if ( imageSeq == null ) {
			return -1;
		}

		return imageSeq.numFrames;
	}

	/**
	 * The name must start with '/' to match a resident image, because findImage compares against
	 * "/" plus each stored file name. Only on a miss does it collect garbage and create a new
	 * image.
	 */
	public static j2meImage loadImage( String sName )
	{
		j2meImage img = findImageGlobal( sName );
		if ( img == null ) {
			Application.gc();
			Application.printMemoryStatus();

			Log.i( "HungryShark", "Loading PNG " + sName ); 

			img = j2meImage.createImage( sName );

			Application.printMemoryStatus();
		}
		return img;
	}

	public ImageSequence getImageSequence( String sName )
	{
		ImageSequence imageSeq = (ImageSequence) hashImageSeqCache.get( sName );

		return imageSeq;
	}

	/**
	 * Clamps the clip to the source's right and bottom edges: with x0 = 100, w = 50 and an image
	 * 120 wide, w becomes 120 - 100 = 20. Returns null when no source image is returned.
	 */
	public static j2meImage makeImage( String clipz, ClipRect clip ) {

		j2meImage imagesetimage;

		imagesetimage = getImageSet( clipz );

		j2meImage img;

		if ( imagesetimage != null ) {

			int w = (( clip.x0 + clip.w < imagesetimage.getWidth()) ? (clip.x0 + clip.w) : imagesetimage.getWidth()) - clip.x0;
			int h = (( clip.y0 + clip.h < imagesetimage.getHeight()) ? (clip.y0 + clip.h) : imagesetimage.getHeight()) - clip.y0;

			img = j2meImage.createImage( imagesetimage, clip.x0, clip.y0, w, h, 0 );

		} else {
			img = null;
		}

		return img;
	}

	/**
	 * "a/shark_01.png" gives start 1 and end 7, so "shark". On any exception it prints the trace
	 * and returns null.
	 */
	private String getSequenceName( String sName ) {	// isolates the text between the first '/' and the following '_'
		String ret = null;

		try {
			int start = sName.indexOf( '/' );
			int end = sName.indexOf( '_', start );
			ret = new String( sName.substring( start+1, end ));

		} catch( Exception ex ) {
			Log.i( "HungryShark", "ImageSet.getSequenceName Exception on line " + sName );
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * "a/shark_01.png" gives "a". Without a '/', end is -1 and substring throws to the caller.
	 */
	private String getImageSetName( String sName ) {	// isolates the text before the first '/'
		int start = 0;
		int end = sName.indexOf( '/', start ); 
		return new String( sName.substring( start, end ));
	}	

	/**
	 * One-slot cache keyed by name: asking for a different name replaces the cached image, so
	 * alternating between two sources reloads each time unless findImageGlobal finds it resident.
	 */
	public static j2meImage getImageSet( String imagesetname_incoming )
	{
		// The null test comes first, so imagesetname, which is null before the first load, is
		// never dereferenced then. A failed load leaves the slot null, so the next call tries
		// again.
		if ( (imagesetimage == null) || (imagesetname.compareTo( imagesetname_incoming ) != 0) ) {
			// Drops the old reference before loading, so the previous image is not held by this
			// cache while the new one is created.
			imagesetimage = null;
			imagesetimage = loadImage( "/" + imagesetname_incoming );
			imagesetname = imagesetname_incoming;
		}

		return imagesetimage;
	}

	/**
	 * Loads the texture for one frame into the sequence's image slot, doing nothing if that slot
	 * is already filled. Without an imageIndex array, every frame uses slot 0.
	 */
	public static void loadImage( ImageSequence imageSeq, int frame )
	{
		byte index;
		if ( imageSeq.imageIndex != null ) {
			index = imageSeq.imageIndex[ frame ];
		} else {
			index = 0;
		}

		if ( imageSeq.imageFrame[ index ] == null ) {
			String filename = (String) imageSeq.vecImageFilenames.elementAt( index );

			// Stored file names have no leading '/'; getImageSet adds it, which also makes the
			// name match in findImage.
			imageSeq.imageFrame[ index ] = getImageSet( filename );
		}
	}

	/**
	 * Delegates to each sequence's unload; Hashtable enumeration order is unspecified, so no order
	 * between sequences can be relied on.
	 */
	public void unloadImages()
	{
		Log.i( "HungryShark", "ImageSet.unloadImages()" );

		ImageSequence seq = null;

		if ( hashImageSeqCache == null ) {
			Log.i( "HungryShark", "Assertion Failure: hashImageSeqCache != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[338]" );
			try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
		}

		Enumeration seqs = hashImageSeqCache.elements();

		if ( seqs == null )
		{
			Log.i( "HungryShark", "Assertion Failure: seqs != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[340]" );
			try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
		}

		while( seqs.hasMoreElements() )
		{
			seq = (ImageSequence) seqs.nextElement();
			if ( seq == null ) {
				Log.i( "HungryShark", "Assertion Failure: seq != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[343]" );
				try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
			}
			seq.unload();
		}
	}

	/**
	 * Counterpart of unloadImages, calling reload on every sequence of this set.
	 */
	public void reloadImages()
	{
		Log.i( "HungryShark", "ImageSet.reloadImages()" );

		ImageSequence seq = null;

		if ( hashImageSeqCache == null ) {
			Log.i( "HungryShark", "Assertion Failure: hashImageSeqCache != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[350]" );
			try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
		}

		Enumeration seqs = hashImageSeqCache.elements();

		if ( seqs == null )
		{
			Log.i( "HungryShark", "Assertion Failure: seqs != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[352]" );
			try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
		}

		while( seqs.hasMoreElements() )
		{
			seq = (ImageSequence) seqs.nextElement();
			if ( seq == null ) {
				Log.i( "HungryShark", "Assertion Failure: seq != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[355]" );
				try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
			}
			seq.reload();
		}
	}

	/**
	 * Searches sets in registration order and returns the first match, so a set constructed
	 * earlier wins when two hold the same file.
	 */
	public static j2meImage findImageGlobal( String filename )
	{
		j2meImage image;

		for ( int i = 0; i < vecImagesets.size(); i++ ) {
			image = ((ImageSet)vecImagesets.elementAt( i )).findImage( filename );
			if ( image != null ) {
				return image;
			}
		}

		return image = null;
	}

	/**
	 * Scans every sequence's file list and returns the first loaded image whose "/" + file name
	 * equals the argument; unloaded slots are skipped, and null means nothing resident matches.
	 */
	public j2meImage findImage( String filename )
	{
		ImageSequence seq = null;

		if ( hashImageSeqCache == null ) {
			Log.i( "HungryShark", "Assertion Failure: hashImageSeqCache != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[370]" );
			try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
		}

		Enumeration seqs = hashImageSeqCache.elements();

		if ( seqs == null )
		{
			Log.i( "HungryShark", "Assertion Failure: seqs != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[372]" );
			try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
		}

		while( seqs.hasMoreElements() )
		{
			seq = (ImageSequence) seqs.nextElement();
			if ( seq == null ) {
				Log.i( "HungryShark", "Assertion Failure: seq != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[375]" );
				try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
			}

			if ( seq.imageFrame == null ) {
				Log.i( "HungryShark", "Assertion Failure: seq.imageFrame != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[376]" );
				try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
			}

			for ( int i = 0; i < seq.vecImageFilenames.size(); i++ ) {
				String str = (String) seq.vecImageFilenames.elementAt( i );
				if ( seq.imageFrame[ i ] != null && filename.equals( "/" + str ) ) {
					return seq.imageFrame[ i ];
				}
			}
		}

		return null;
	}

	/**
	 * Logs each distinct resident image once per set and adds its footprint to the static total,
	 * which only printResidentImagesGlobal resets.
	 */
	public void printResidentImages()
	{
		ImageSequence seq = null;

		if ( hashImageSeqCache == null ) {
			Log.i( "HungryShark", "Assertion Failure: hashImageSeqCache != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[390]" );
			try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
		}

		Enumeration seqs = hashImageSeqCache.elements();

		if ( seqs == null )
		{
			Log.i( "HungryShark", "Assertion Failure: seqs != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[392]" );
			try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
		}

		// maps each loaded image to its file name
		Hashtable hashNames = new Hashtable();

		while( seqs.hasMoreElements() )
		{
			seq = (ImageSequence) seqs.nextElement();
			if ( seq == null ) {
				Log.i( "HungryShark", "Assertion Failure: seq != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[398]" );
				try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
			}

			if ( seq.imageFrame == null ) {
				Log.i( "HungryShark", "Assertion Failure: seq.imageFrame != null\n" + "C:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSet.java[399]" );
				try { throw new Exception(); } catch(Exception e) { e.printStackTrace(); }
			}

			for ( int i = 0; i < seq.vecImageFilenames.size(); i++ ) {
				if ( seq.imageFrame[ i ] != null ) {
					// Keyed by the image object, so a texture shared by several sequences of this
					// set is listed and counted once.
					hashNames.put( seq.imageFrame[ i ], seq.vecImageFilenames.elementAt( i ) );
				}
			}
		}

		String name;
		j2meImage image;
		Enumeration seqskey = null;
		// Walks the value and key enumerations side by side, pairing the n-th file name with the
		// n-th image.
		for( seqs = hashNames.elements(), seqskey = hashNames.keys(); seqs.hasMoreElements(); )
		{
			name = (String) seqs.nextElement();
			image = (j2meImage) seqskey.nextElement();

			int bytes_used = image.vramFootprint;
			totalVideoMemoryUsed += bytes_used;
			// Integer division truncates: 1536 bytes logs as 1kb.
			int kb_used = bytes_used / 1024;
			Log.i( "HungryShark", "Image: " + name + " " + image.getWidth() + "x" + image.getHeight() + "=" + kb_used + "kb, fmt=" + image.strTextureFormat + ", loaded at: " + image );
		}
	}

	static public void printResidentImagesGlobal()
	{
		Log.i( "HungryShark", "\n" +
			"-----------------------------------------------------------\n" +
			"\n" +
			"printResidentImagesGlobal():"
		);

		// Resets the total before summing all registered sets, so repeated calls do not add up
		// across reports.
		totalVideoMemoryUsed = 0;

		for ( int imagesetIndex = 0; imagesetIndex < vecImagesets.size(); imagesetIndex++) {
			ImageSet imageSet = (ImageSet) vecImagesets.elementAt( imagesetIndex );
			imageSet.printResidentImages();
		}

		int kb_used = totalVideoMemoryUsed / 1024;
		Log.i( "HungryShark", "Total Video Memory Used: " + kb_used + "kb" );
		Log.i( "HungryShark", "\n" +
			"-----------------------------------------------------------\n" +
			"\n"
		);
	}
}
