/*
 * Keeps a fixed number of score tables, each a Vector of Score entries with points, time and name,
 * kept ordered by a shell sort so that the last entry is the one a new score must beat. Callers
 * check isHiscore before addHiscore, which overwrites that last entry and re-sorts, while
 * getHiscorePlace and the lowest-score helpers scan the same vectors. In this class the static
 * modified flag is raised by every mutator and cleared only by loadHiscores, so callers can tell
 * when saveHiscores should run. saveHiscores and loadHiscores share one binary layout over data
 * streams.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

class HiscoreTable {
	/**
	 * Entry count each table starts with in the constructor; makeDefaultTable and loadHiscores can
	 * leave a different count, so sizes are read through getNumScores.
	 */
	public static final int	cMaxScores = 8;

	public static boolean		modified = false;
	/**
	 * Static, so each new HiscoreTable resets the count seen by every instance; the constructor
	 * keeps it equal to levelScores.length.
	 */
	public static int		numTables = 4;

	private Vector[]			levelScores = null;

	
	// Rather confusing I'm afraid, input the vector data structure v, it is segregated into segments defined by distance,
	// then insertion sorted on each segment. Segment is the fist element of the distance sequence. An insertion sort sort of
	// sorts that step plus i is in the correct order, so in this case it operates on steps of distance, so segment, 
	// segment + distance, segment + 2*distance ...
	private static void SORT_segmentedInsertionSort(Vector v, int distance, int segment) {
		int					sortSize = v.size();
		int					i, j;
		Score			item, otherItem;
		// An insertion sortish?
		// ---------------------------------------------------------------
		for (i = segment + distance; i < sortSize; i += distance) {
			// Walks the new element back through its segment, swapping while it does not compare
			// greater than its predecessor, so equal items move too; the final order is whatever
			// Score.compareTo defines.
			for (j = i; j >= distance; j -= distance) {
				item = (Score)v.elementAt(j);
				otherItem = (Score)v.elementAt(j - distance);
				if (item.compareTo(otherItem) > 0) break;
				SORT_swap(v, j, j - distance);
			}
		}
	}
	
	public static void SORT_shellSort(Vector v) {
		int				sortSize = v.size();
		int				distanceSortSize;
		int				segment;

		// The gap halves each pass, e.g. size 8 gives gaps 4, 2, 1; the last gap of 1 is a plain
		// insertion sort, which completes the ordering. Sizes 0 and 1 skip the loop.
		for (distanceSortSize = sortSize / 2; distanceSortSize > 0; distanceSortSize /= 2)
			for (segment = 0; segment < distanceSortSize; segment++)
				SORT_segmentedInsertionSort(v, distanceSortSize, segment);	
	}


	private static void SORT_swap(Vector v, int p1, int p2) {
		Object				tmp;

		tmp = v.elementAt(p1);
		v.setElementAt(v.elementAt(p2), p1); 
		v.setElementAt(tmp, p2); 
	}
	
	public HiscoreTable(int _numTables) {
		int			t;
		numTables = _numTables;
		levelScores = new Vector[numTables];
		for (t = 0; t < numTables; t++) {
			levelScores[t] = new Vector();
			// Initialise with zero scores
			// ---------------------------------------------------------------
			for (int i = 0; i < cMaxScores; i++) {
				Score score;
				// Every table starts full with zero points and zero time, so early real scores
				// qualify through isHiscore.
				score = new Score(0, 0);
				levelScores[t].addElement(score);
			}
		}
		modified = true;
	}
	

	public void makeDefaultTable(int tables, String[] defaultNames, int[][] defaultScores, int[][] defaultTimes) {
		int			t;
		Log.i("HungryShark", "Create default hiscore tables: " + tables);
		// Only the first row of scores is checked against the names and times are not checked; the
		// assertion logs and prints a trace, then execution goes on.
		if (defaultNames.length != defaultScores[0].length) {
			Log.i("HungryShark",
					"Assertion Failure: defaultNames.length == defaultScores[0].length\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/HiscoreTable.java[40]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Each rebuilt table gets defaultNames.length entries rather than cMaxScores, and tables
		// from index 'tables' upward keep their contents; defaultScores and defaultTimes need one
		// row per table.
		for (t = 0; t < tables; ++t) {
			levelScores[t].removeAllElements();
			for (int i = 0; i < defaultNames.length; i++) {
				int points;
				points = defaultScores[t][i];
				Score score = new Score(points, defaultTimes[t][i]);
				score.name = defaultNames[i];
				levelScores[t].addElement(score);
			}
		}
		modified = true;
	}

	
	public int getNumScores(int table) {
		// Logs only; an out-of-range table still fails at the array access below.
		if (table < 0 || table >= numTables) {
			Log.i("HungryShark",
					"Assertion Failure: table >= 0 && table < numTables with msg: " + table + " is out of range max: "
					+ numTables
					+ "\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/HiscoreTable.java[55]");
		}
		return levelScores[table].size();
	}
	/**
	 * Accessors index directly without the range check; setters change one field without
	 * re-sorting, so the order can drift until addHiscore sorts again.
	 */
	public int getScore(int table, int position)								{ return ((Score)levelScores[table].elementAt(position)).points; }
	public void setScore(int table, int position, int score)					{ ((Score)levelScores[table].elementAt(position)).points = score; modified = true; }
	public int getTime(int table, int position)								{ return ((Score)levelScores[table].elementAt(position)).time; }
	public void setTime(int table, int position, int time)					{ ((Score)levelScores[table].elementAt(position)).time = time; modified = true; }
	public String getName(int table, int position)							{ return ((Score)levelScores[table].elementAt(position)).name; }
	public void setName(int table, int position, String name)				{ ((Score)levelScores[table].elementAt(position)).name = name; modified = true; }

	// Functions to test whether and where a score ranks. 
	public boolean isHiscore(int table, int score) {
		// A score must be strictly greater than the last entry, so tying the lowest does not
		// qualify; the table must hold at least one entry.
		int last_in_table = getScore(table, getNumScores(table) - 1);
		return (score > last_in_table);
	}
	
	public int getHiscorePlace(int table, int score) {
		// Returns the first position holding a strictly lower score, so ties rank below existing
		// entries: with 500, 300, 100 a score of 300 gives place 2; -1 when it beats none.
		for (int i = 0; i < getNumScores(table); i++)
			if (score > getScore(table, i)) 
				return i;
		return -1;
	}

	public int getLowestScore(int table) {
		// This sentinel is returned unchanged for an empty table.
		int score = 999999999;
		for (int i = 0; i < getNumScores(table); i++)
			if (score > getScore(table, i)) 
				score = getScore(table, i);
		return score;
	}

	public int getLowestPlace(int table) {
		int score = 999999999;
		// The strict test keeps the first of equal lowest scores; -1 for an empty table.
		int place = -1;
		for (int i = 0; i < getNumScores(table); i++)
			if (score > getScore(table, i)) {
				place = i;
				score = getScore(table, i);
			}
		return place;
	}

	public String createHiscoreURL(int points, String name) {
		String url = "http://scores.example/scores/submitScore";
		return url;
	}

	public String createHiscoreContent(int points, String name) {
		
		// Builds a form-style body in which the name fills the msg field and points fill total;
		// every other field is a fixed literal.
		StringBuffer str = new StringBuffer("cid=&gid=GAME_ID&lat=0&lng=0&msg=");
		str.append(name);
		str.append('&');
		str.append("token=API_TOKEN&total=");
		str.append(points + "&uid=USER_ID");
		return str.toString();
	}

	public void addHiscore(int table, int points, int time, String name) {
		Score		score;
		// A score that does not qualify is logged but still written over the last entry.
		if (!isHiscore(table, points)) {
			Log.i("HungryShark",
					"Assertion Failure: isHiscore(table, points)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/HiscoreTable.java[142]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Overwrite lowest place score with new one
		score = (Score)levelScores[table].elementAt(getNumScores(table) - 1);
		score.points = points;
		score.name = name;
		score.time = time;
		SORT_shellSort(levelScores[table]);
		modified = true;
	}

    /**
     * Enables output and input, writes the body as UTF-8, flushes and closes the output, then
     * returns the response stream, which the caller must read and close; I/O errors propagate.
     */
    private InputStream doPost(String urlString, String content) throws IOException {
	      Log.i("HungryShark", "doPost: url: " + urlString);    	
          URL url = new URL(urlString); 
          HttpURLConnection con = (HttpURLConnection) url.openConnection();
          con.setRequestMethod("POST");
          con.setRequestProperty( "Content-Length", Integer.toString(content.getBytes().length));
          con.setDoOutput( true );
          con.setDoInput( true );
          con.connect();
          OutputStream out = con.getOutputStream();
          byte buff[] = content.getBytes("UTF8");
          Log.i("HungryShark", "buf: " + buff);
          out.write( buff );
          out.flush();
          out.close();
          return con.getInputStream();
    }	
	
	
	

	// Persist records to data stream
	public void saveHiscores(DataOutputStream dataStream) {
		Score				score;
		Log.i("HungryShark", "Saving hiscores...");
		Log.i("HungryShark", "numTables: " + numTables);
		try {
			// Layout: table count, then per table an entry count followed by points, time and name
			// for each entry, which loadHiscores reads in the same order.
			dataStream.writeInt(numTables);
			for (int t = 0; t < numTables; t++) {
				Log.i("HungryShark", "Table " + t);
				// Number of table entries
				int	num = getNumScores(t);
				dataStream.writeInt(num);
				// Write the entries in order
				for (int i = 0; i < num; i++) {
					score = (Score)levelScores[t].elementAt(i);
					dataStream.writeInt(score.points);
					dataStream.writeInt(score.time);
					// A short 0 is the two-byte length prefix of an empty string, so a null name
					// reads back through readUTF as an empty string.
					if (score.name != null)
						dataStream.writeUTF(score.name);
					else
						dataStream.writeShort(0);
					Log.i("HungryShark", "Writing: " + score.points + " name: " + score.name);
				}			
			}
		} catch (Exception e) {
			// Write errors are printed and dropped, which can leave a partial stream behind.
			e.printStackTrace();
		}
	}

	// Load saved records from data stream
	protected void loadHiscores(DataInputStream inputStream) throws IOException
	{
		Score score;
		Log.i("HungryShark", "Loading hiscores...");
		int nTables = inputStream.readInt();
		if (nTables > numTables) {
			Log.i("HungryShark",
					"Assertion Failure: nTables <= numTables\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/HiscoreTable.java[213]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("HungryShark", "numTables " + numTables + ", found " + nTables);
		// Each stored table is cleared first, so its size becomes the stored count; tables missing
		// from the stream keep their current entries.
		for (int t = 0; t < nTables; t++) {
			Log.i("HungryShark", "Table " + t);
			int pts, time, num;
			num = inputStream.readInt();
			// Re-inits the table; load records
			levelScores[t].removeAllElements();
			for (int i = 0; i < num; i++) {
				pts = inputStream.readInt();
				time = inputStream.readInt();
				score = new Score(pts, time);
				score.name = inputStream.readUTF();
				levelScores[t].addElement(score);
				Log.i("HungryShark", "reading: " + score.points + " name: " + score.name);
			}
		}
		// Cleared because the tables in memory now match the stored data.
		modified = false;
	}
}
