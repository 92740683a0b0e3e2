/*
 * Wraps the Scoreloop client in static methods that game code drives by polling the shared int
 * state. init builds the Client, limits its game modes to Range(0, 1) and wraps the session in
 * ScoreloopControllers. It sets state to eStateReady only when every piece exists and the
 * controllers are not flagged invalid. Each request method starts only from eStateReady, fires one
 * asynchronous controller call and then sets state to eStateWriting, eStateReading or
 * eStateTicking. downloadScores points the static read buffers at the caller's arrays, and the
 * paging methods reuse the range length, mode and search list it set.
 */
package com.dorbeno.j2me.game;

import android.content.Context;
import android.util.Log;

import com.scoreloop.client.android.core.model.Client;
import com.scoreloop.client.android.core.model.Range;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

/**
 * Scoreloop manager class, static interface to Scoreloop API, handles Asynchronous requests.
 * Assertion failures are logged with a stack trace but execution carries on.
 */
abstract class ScoreloopManager {

	/** What state are we in? */
	public static int state							= 0;
	/**
	 * State codes: 0 until init succeeds, 1 is the only state from which requests start, 2 to 4
	 * mark a request in flight, 5 to 12 are outcomes and 13 is a tick in flight. No method in this
	 * file assigns any of the outcome values 5 to 12.
	 */
	public static final int eStateInvalid			= 0;
	public static final int eStateReady				= 1;
	public static final int eStateReading			= 2;
	public static final int eStateWriting			= 3;
	public static final int eStateFacebookConnecting		= 4;
	public static final int eStateReadSuccess		= 5;
	public static final int eStateReadFail			= 6;
	public static final int eStateReadCancel		= 7;
	public static final int eStateWriteSuccess		= 8;
	public static final int eStateWriteFail			= 9;
	public static final int eStateWriteCancel		= 10;
	public static final int eStateFacebookConnectSuccess	= 11;
	public static final int eStateFacebookConnectFail		= 12;
	public static final int eStateTicking					= 13;
	
	/** Fail reason? */
	public static final int eReasonNone						= 0;
	/**
	 * Codes for failReason, which init resets to eReasonNone. No method in this file assigns any
	 * other code.
	 */
	public static final int eReasonNetworkError				= 1;
	public static final int eReasonRequestCancel			= 2;
	public static final int eReasonEmailTaken				= 3;
	public static final int eReasonEmailInvalidFormat		= 4;
	public static final int eReasonUsernameTaken			= 5;
	public static final int eReasonInvalidCredentials		= 6;
	
	/**
	 * Holds one of the eReason codes above.
	 */
	public static int failReason					= eReasonNone;
	
	/** Cancel current send */
	public static boolean cancelRequest		= false;
	
	/** Hiscore table read buffers */
	public static int[] readScores			= null;
	/**
	 * The buffers are assigned the caller's array references, not copies. Anything written into
	 * readScores, readTimes, readNames or readTableStart therefore appears directly in the arrays
	 * the caller passed to downloadScores.
	 */
	public static int[] readTimes			= null;
	public static String[] readNames		= null;
	public static int[] readTableStart		= null;
	
	/** Need reset session? */
	public static boolean resetSessionRequest = false;
	
	/**
	 * Initialize. Return instantly
	 */
	public static void init(final Context context, final String gameIdentifier, final String gameSecret) {
		
		// Runs its body only while client is null, so a second call does nothing. If the Client
		// constructor throws, client stays null and a later init can try again. If a later step
		// throws, client is already set, so retries are skipped and state keeps its earlier value.
		if( null == client ) {
			try {
				Log.i("HungryShark", "Scoreloop init start");
				
				// The fourth constructor argument is passed as null.
				client = new Client( context, gameIdentifier, gameSecret, null );
				if( null == client ) {
					Log.i("HungryShark", "Assertion Failure: client != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[67]");
					try {
						throw new Exception();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				// Every mode passed to uploadScore or downloadScores goes to the score and scores
				// controllers as is. Nothing here checks those values against this range.
				client.setGameModes(new Range( 0, 1 ) );
				
				Session session = client.getSession();
				if( null == session ) {
					Log.i("HungryShark", "Assertion Failure: session != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[70]");
					try {
						throw new Exception();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				// The controllers are built over the session just read. Every request method below
				// reaches the server through this object.
				controllers = new ScoreloopControllers(session);
				if( null == controllers ) {
					Log.i("HungryShark", "Assertion Failure: controllers != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[73]");
					try {
						throw new Exception();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				// If any part is null or the controllers report invalid, state is not touched and
				// keeps its earlier value, 0 on a first run. Every request method then bails.
				if( null != client && null != session && null != controllers &&
						!controllers.invalid ) {
					state = eStateReady;
				}
				
				// These two flags and failReason are cleared only when the body runs to this
				// point.
				cancelRequest 			= false;
				resetSessionRequest		= false;
				
				failReason				= eReasonNone;
				Log.i("HungryShark", "Scoreloop init end");
			} catch(Exception e) {
				Log.i("HungryShark", "Exception in ScoreloopManager.init: " + e);
			}
		}
		
	}
	
	/**
	 * Upload score to server.
	 */
	public static void uploadScore(int score, int time, int mode) {

		if( eStateInvalid == state ) {}
		
		// When not ready, the call returns after logging the current state code. No request is
		// sent, and failReason is left unchanged.
		if( eStateReady != state ) {
			Log.i("HungryShark", "Bailing due to not ready state: " + state);
			return;
		}
		
		// A score of 0 returns here without submitting and without changing state, so the caller
		// stays in eStateReady.
		if( 0 == score ) return;
		
		checkResetSession();
		
		if( null == controllers ) {
			Log.i("HungryShark", "Assertion Failure: controllers != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[115]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers.scoreController ) {
			Log.i("HungryShark", "Assertion Failure: controllers.scoreController != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[116]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// The score becomes the Score's main result as a Double, and time becomes the minor
		// result. For example, score 1500, time 42 and mode 0 submit result 1500.0, minor result
		// 42.0 and mode 0.
		final com.scoreloop.client.android.core.model.Score scoreObj = new com.scoreloop.client.android.core.model.Score(new Double(score), null);
		
		scoreObj.setMinorResult(new Double(time));
		scoreObj.setMode(mode);
		
		controllers.scoreController.submitScore(scoreObj);
		
		// State changes only after submitScore has been called. An exception thrown by submitScore
		// leaves state at eStateReady.
		state = eStateWriting;
	}
	
	/**
	 * Changes the login on the session's own User, then submits the whole user record through the
	 * user controller. Outside eStateReady it returns silently and the login is not changed.
	 */
	public static void updateUserName(final String userName) {
		if( eStateReady != state ) return;
		
		checkResetSession();
		
		Log.i("HungryShark", "Attempt to set name to " + userName);
		
		final User user = client.getSession().getUser();
		user.setLogin(userName);
		
		controllers.userController.submitUser();
		
		state = eStateWriting;
	}
	
	/**
	 * Same flow as updateUserName, but sets the email address. Any login set earlier with
	 * setUserNameLocal is sent in the same submission.
	 */
	public static void updateEmailAddress(final String emailAddress) {
		if( eStateReady != state ) return;
		
		checkResetSession();
		
		Log.i("HungryShark", "Attempt to set email address to " + emailAddress);
		
		final User user = client.getSession().getUser();
		user.setEmailAddress(emailAddress);
		
		controllers.userController.submitUser();
		
		state = eStateWriting;
	}
	
	/**
	 * Changes the session user's login without sending anything and without checking state. The
	 * new value reaches the server at the next submitUser, made by updateUserName,
	 * updateEmailAddress or tickUser.
	 */
	public static void setUserNameLocal(final String userName) {
		final User user = client.getSession().getUser();
		user.setLogin(userName);
	}
	
	/**
	 * Local-only setter for the email address. It follows the same rules as setUserNameLocal.
	 */
	public static void setEmailAddressLocal(final String emailAddress) {
		final User user = client.getSession().getUser();
		user.setEmailAddress(emailAddress);
	}
	
	/**
	 * Submits the session user unchanged. It sets eStateTicking rather than eStateWriting, so
	 * whatever reads state can tell a tick apart from a real user update.
	 */
	public static void tickUser() {
		if( eStateReady != state ) return;
		
		checkResetSession();
		
		Log.i("HungryShark", "Tick scoreloop by doing a fake updateUser()");
		controllers.userController.submitUser();
		
		state = eStateTicking;
	}
	
	/**
	 * Requests a page of scores in async mode; results are delivered
	 * into the read buffers.
	 */
	public static boolean downloadScores(	int[] outScores, int[] outTimes, String[] outNames,
												int[] outTableStart, int mode, boolean showUserPosition,
												int region ) {
		
		// Returns false without touching the buffers when not ready. Returns true once a load has
		// been started and state is eStateReading.
		Log.i("HungryShark", "Request download global scores, show user position: " + showUserPosition );
		
		if( eStateInvalid == state ) {}
		
		if( eStateReady != state ) {
			Log.i("HungryShark", "Bailing due to not ready state: " + state);
			return false;
		}
		
		checkResetSession();
		
		final Session test = client.getSession();
		if( null == test ) {
			Log.i("HungryShark", "Assertion Failure: test != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[200]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers ) {
			Log.i("HungryShark", "Assertion Failure: controllers != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[202]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers.scoresController ) {
			Log.i("HungryShark", "Assertion Failure: controllers.scoresController != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[203]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		readScores = outScores;
		readTimes = outTimes;
		readNames = outNames;	
		readTableStart = outTableStart;
		
		// The page size is the length of outScores. Only outNames is checked against it, so
		// outTimes and outTableStart are expected to be at least as long. For example, arrays of
		// 10 request pages of 10 entries.
		final int numScores = readScores.length;
		if( numScores != outNames.length ) {
			Log.i("HungryShark", "Assertion Failure: numScores == outNames.length\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[209]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		controllers.scoresController.setRangeLength( numScores );
		controllers.scoresController.setMode( mode );
		
		// Region 0 selects the last twenty-four hours, 1 the user's country and 2 global. Any
		// other value logs an error and keeps this global default rather than failing.
		SearchList searchList = SearchList.getGlobalScoreSearchList();
		
		if( region == 0 ) {
			searchList = SearchList.getTwentyFourHourScoreSearchList();
		} else if( region == 1 ) {
			searchList = SearchList.getUserCountryLocationScoreSearchList();
		} else if( region == 2 ) {
			searchList = SearchList.getGlobalScoreSearchList();
		} else {
			Log.i("HungryShark", "ERROR: Unknown hiscore table type " + region );
		}
		
		controllers.scoresController.setSearchList( searchList );
		
		// With showUserPosition the page loaded is the one containing the session user's rank.
		// Otherwise the page starts at rank 1.
		if( showUserPosition ) {
			controllers.scoresController.loadRangeForUser(client.getSession().getUser());
		} else {
			controllers.scoresController.loadRangeAtRank(1);
		}
		
		state = eStateReading;
		
		return true;
	}
	
	/**
	 * Meant to be called after a read has finished and state is back at eStateReady. The answer
	 * comes from the range the scores controller last loaded.
	 */
	public static boolean hasNextPage() {
		if( eStateReady != state ) {
			Log.i("HungryShark", "Assertion Failure: state == eStateReady\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[239]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers ) {
			Log.i("HungryShark", "Assertion Failure: controllers != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[240]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers.scoresController ) {
			Log.i("HungryShark", "Assertion Failure: controllers.scoresController != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[241]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return controllers.scoresController.hasNextRange();
	}
	
	/**
	 * Mirrors hasNextPage, asking the scores controller whether a range before the current one
	 * exists.
	 */
	public static boolean hasPreviousPage() {
		if( eStateReady != state ) {
			Log.i("HungryShark", "Assertion Failure: state == eStateReady\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[247]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers ) {
			Log.i("HungryShark", "Assertion Failure: controllers != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[248]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers.scoresController ) {
			Log.i("HungryShark", "Assertion Failure: controllers.scoresController != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[249]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return controllers.scoresController.hasPreviousRange();
	}
	
	public static void downloadNextPage() {
		if( eStateReady != state ) {
			Log.i("HungryShark", "Assertion Failure: state == eStateReady\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[255]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers ) {
			Log.i("HungryShark", "Assertion Failure: controllers != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[256]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers.scoresController ) {
			Log.i("HungryShark", "Assertion Failure: controllers.scoresController != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[257]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Loads the next range using the range length, mode and search list set by the last
		// downloadScores. Results go to the same read buffers. State becomes eStateReading even
		// after the assertion above has been logged.
		controllers.scoresController.loadNextRange();
		state = eStateReading;
	}
	
	public static void downloadPreviousPage() {
		if( eStateReady != state ) {
			Log.i("HungryShark", "Assertion Failure: state == eStateReady\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[264]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers ) {
			Log.i("HungryShark", "Assertion Failure: controllers != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[265]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if( null == controllers.scoresController ) {
			Log.i("HungryShark", "Assertion Failure: controllers.scoresController != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[266]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Same as downloadNextPage, but for the range before the current one.
		controllers.scoresController.loadPreviousRange();
		state = eStateReading;
	}
	
	private static void checkResetSession() {
	}
	
	/**
	 * Returns the user we're presently using.
	 */
	public static User getCurrentUser() {
		// Logs an assertion if init never created the client. Otherwise returns the User object
		// held by the session, the same one the local setters change.
		if( null == client ) {
			Log.i("HungryShark", "Assertion Failure: client != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[287]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		final Session session = client.getSession();
		if( null == session ) {
			Log.i("HungryShark", "Assertion Failure: session != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[289]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return session.getUser();
	}
	
	public static void facebookConnect() {
		if( eStateReady != state ) {
			Log.i("HungryShark", "Assertion Failure: state == eStateReady\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[295]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("HungryShark", "Request Facebook connect");
	}
	
	public static boolean isConnectedToFacebook() {
		return false;
	}
	
	/**
	 * Unlike the other methods, this one returns false when state is invalid, client is null or
	 * the session is null. It logs nothing in those cases and only asks the session when all of
	 * them are present.
	 */
	public static boolean isSessionAuthenticated() {
		boolean authenticated = false;
		if( eStateInvalid != state && null != client ) {
			final Session session = client.getSession();
			if( null != session ) {
				authenticated = session.isAuthenticated();
			}
		}
		return authenticated;
	}

	// ----------------------------------------------------------------- //
	// PRIVATE FEATURES
	// ----------------------------------------------------------------- //
	
	private static Client client							= null;
	/**
	 * Holds the score, scores and user controllers built over the session in init. It stays null
	 * until init reaches that step.
	 */
	private static ScoreloopControllers controllers			= null;
	
	/**
	 * Logs every listed field of the given user. The "Session authenticated" line always reads the
	 * client's session, even when the user passed in is a different User object.
	 */
	public static void debugPrintUserDetails(final User user) {
		if( null == user ) {
			Log.i("HungryShark", "Assertion Failure: user != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScoreloopManager.java[320]");
			try {
				throw new Exception();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		Log.i("HungryShark", "Session authenticated: " + client.getSession().isAuthenticated());
		Log.i("HungryShark", "Display name: " + user.getDisplayName());
		Log.i("HungryShark", "Email address: " + user.getEmailAddress());
		Log.i("HungryShark", "Identifier: " + user.getIdentifier());
		Log.i("HungryShark", "Login: " + user.getLogin());
		Log.i("HungryShark", "IsAuthenticated: " + user.isAuthenticated());
		Log.i("HungryShark", "IsActive: " + user.isActive());
		Log.i("HungryShark", "IsAnonymous: " + user.isAnonymous());
		Log.i("HungryShark", "IsPassive: " + user.isPassive());
		Log.i("HungryShark", "IsPending: " + user.isPending());
		
	}
	
}
