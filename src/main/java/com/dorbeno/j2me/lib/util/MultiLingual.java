package com.dorbeno.j2me.lib.util;

import android.util.Log;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 **********************************************************************************************************************
 * Game Localisation data loaded from a resource
 **********************************************************************************************************************
 */
public class MultiLingual {
	
	public static String filename;
	public static String[] language;
	public static String[] languageLongName;
	public static String[] textdata;
	public static int lang = -1;
	public static int lines = 0;
	public static int languages = 0;

	
	/**
	 ******************************************************************************************************************
	 * 
	 * @return the short name of the current language
	 ******************************************************************************************************************
	 */
	public static final String getShortLanguageName() {
		// Valid only once load has set lang to an index.
		return language[lang];
	}

	
	/**
	 ******************************************************************************************************************
	 * load a file containing localisation from an android resource file
	 ******************************************************************************************************************
	 */
	public static void load(String fn) {
		DataInputStream datain;
		InputStream inputstream;
		filename = fn;
		inputstream = Application.openResourceAsStream(fn);
		if (inputstream == null) {
			Log.i("HungryShark", "Assertion Failure: inputstream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/MultiLingual.java[44]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		datain = new DataInputStream(inputstream);
		if (datain == null) {
			Log.i("HungryShark", "Assertion Failure: datain != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/MultiLingual.java[48]");
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Layout: two signed 16-bit counts, then a short and long name per language, then the
			// lines of each language in file order.
			languages = datain.readShort();
			lines = datain.readShort();

			// The arrays are allocated only on the first load and reused by any reload through
			// setLanguage, so the file must keep the same language and line counts.
			if (language == null) {
				language = new String[languages];
				languageLongName = new String[languages];
				textdata = new String[lines];
			}

			Log.i("HungryShark", "MultiLingual - " + languages + " language, "
					+ lines + " lines.");

			for (int l = 0; l < language.length; l++) {
				language[l] = datain.readUTF();
				languageLongName[l] = datain.readUTF();
				Log.i("HungryShark", "MultiLingual - " + l + ": " + language[l]
						+ " - " + languageLongName[l]);
			};

			// LOAD THE APPROPRIATE LANGUAGE!!!

			if (lang == -1) {
				// Detection runs only while lang is -1, so an index set by setLanguage or
				// loadLocale before loading takes precedence over the device locale.
				autodetectLanguage();
			}

			int total_bytes = 0;
			int total_chars = 0;
			int total_lines = 0;

			// The file stores every language's lines back to back, so earlier languages are read
			// and discarded to reach lang; with lang 2 and 100 lines, 300 strings are read and
			// only the last 100 are kept.
			for (int l = 0; l <= lang; l++) {
				for (int i = 0; i < lines; i++) {
					String line = datain.readUTF();
					if (l == lang) {
						textdata[i] = line;
						// Memory estimate at two bytes per char, e.g. a 10-char line counts as 20
						// bytes.
						total_bytes += textdata[i].length() * 2; // 2 bytes per
																	// char
																	// (UTF16)
						total_chars += line.length();
						total_lines++;
					}
				}
			}

			Log.i("HungryShark", "total_chars = " + total_chars);
			Log.i("HungryShark", "total_lines = " + total_lines);
			Log.i("HungryShark", "total_bytes = " + total_bytes);

		} catch (IOException exc) {
			// A read failure is only logged; entries not yet read keep their earlier values.
			Log.i("HungryShark", "\n\n*******************************************************\nError reading " + fn + "\n*******************************************************\n\n");
		} finally {
			try {
				datain.close();
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 ******************************************************************************************************************
	 * Auto detect the phones locale and select a language if possible based on the default locale
	 ******************************************************************************************************************
	 */
	public static void autodetectLanguage() {
		// try and work out which language fits best with the phones locale!
		String locale = Locale.getDefault().toString().replace('_', '-');
		Log.i("HungryShark", "MultiLingual.load - detected locale " + locale);
		if (locale != null) {
			for (int l = 0; l < languages; l++) {
				// The first language whose short name prefixes the locale wins, so "en" matches
				// "en-GB"; the file's language order decides between overlapping names.
				if (locale.startsWith(language[l])) {
					Log.i("HungryShark", "Matched Language " + language[l] + " - " + languageLongName[l]);
					lang = l;
					break;
				}// match
			}// for
		}// locale !=null

		// show error
		if (lang == -1) {
			Log.i("HungryShark", "Failed to match any language. Defaulting to en");
			// Index 0 is the fallback, so the first language in the file acts as the default.
			lang = 0; // LANG_EN;
		}
	}

	
	/**
	 ******************************************************************************************************************
	 * MultiLingual set the current language by index
	 * 
	 * @param l
	 ******************************************************************************************************************
	 */
	public static void setLanguage(int l) {
		lang = l;
		// The new index takes effect only by reading the file again, since only the current
		// language's lines are held in memory.
		load(filename); // reload for new language
	}

	
	// LOAD AND SAVE THE LOCALE = CURRENT LANGUAGE

	/********************************************************************************************************************
	 * read the current language from a stream
	 * 
	 * @param datain
	 * @throws IOException
	 ********************************************************************************************************************
	 */
	public static void loadLocale(DataInputStream datain) throws IOException {
		Log.i("HungryShark", "MultiLingual.loadLocale");
		try {
			// Reads the 2 bytes written by saveLocale; call before load so the saved index skips
			// locale detection. A read failure is printed and leaves lang unchanged.
			lang = datain.readShort();// current language
			Log.i("HungryShark", "MultiLingual.loadLocale = " + lang);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/********************************************************************************************************************
	 * write the current language to a stream
	 * 
	 * @param dataout
	 ********************************************************************************************************************
	 */
	public static void saveLocale(DataOutputStream dataout) {
		Log.i("HungryShark", "MultiLingual.saveLocale");
		try {
			// Writes lang as 2 bytes; -1 is written if no language was chosen yet, which makes the
			// next load detect the locale again.
			dataout.writeShort(lang);// current language
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// GET INDIVIDUAL STRINGS

	/********************************************************************************************************************
	 * get text for a localised word
	 * 
	 * @param n
	 * @return the localised text, or an error string if n is out of range
	 ********************************************************************************************************************
	 */
	public static final String get(int n) {
		// An out-of-range index, including any index before a load, returns a marker string
		// instead of throwing.
		if (n >= 0 && n < lines)
			return textdata[n];
		else {
			return "XX LANGUAGE ERROR XX";
		}
	}
	
}
