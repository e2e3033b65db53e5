/*
 * Builds and migrates the app's SQLite database through Android's SQLiteOpenHelper. A fresh
 * database gets five create statements in onCreate. An existing one goes through onUpgrade, which
 * picks a handler by the stored version; that handler then picks one direct route method by the
 * target version, so each old/new pair has its own sequence instead of chained single steps.
 * Routes call shared helpers that create later tables, add columns to downloads or notifications,
 * rewrite legacy type and state values, and rebuild downloads while parsing season and episode out
 * of summaries. Within a route, later helpers rely on values or columns that earlier ones leave.
 */
package se.ixdelio.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.ixdelio.base.database.tables.BookmarkedEpisodes;
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.base.database.tables.OpenLink;
import se.ixdelio.base.database.FavoritesDb.TorrentDatabase;
import se.ixdelio.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * SQLiteOpenHelper stores this in the file, and raising it makes the next open call onUpgrade
	 * with the old stored value. A new value needs a branch in every upgradeFrom method, because a
	 * pair with no branch changes nothing.
	 */
	public static final int DATABASE_VERSION = 1010;
	private static final String TABLE_DOWNLOADS = "downloads";
	private static final String TABLE_NOTIFICATIONS = "notifications";
	/**
	 * Key column of downloads: the season parse reads it from the cursor and puts it in each
	 * update's WHERE clause.
	 */
	private static final String COLUMN_ID = "_id";

	/**
	 * Every instance opens the same fixed file name; the null factory means cursors are the
	 * default kind.
	 */
	public DatabaseHelper(Context context) {
		super(context, "popcorn.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the file has no schema yet and builds straight to the current version,
		// with no upgrade route after it. A column added in an upgrade route must also appear in
		// the matching create SQL, or fresh and upgraded files end up with different tables.
		database.execSQL(FavoritesDb.getCreateTableSql());
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(TorrentDatabase.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		database.execSQL(OpenLink.getCreateTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// SQLiteOpenHelper runs this inside one transaction, so an exception from any statement
		// rolls back the whole route and leaves the stored version unchanged. Example: a file at
		// 1004 opened at 1010 goes to upgradeFrom1004 and then upgrade1004To1010. A stored version
		// outside 1001 to 1009 matches no branch, and the schema is left as it is.
		if (1001 == oldVersion) {
			upgradeFrom1001(database, newVersion);
		} else if (1002 == oldVersion) {
			upgradeFrom1002(database, newVersion);
		} else if (1003 == oldVersion) {
			upgradeFrom1003(database, newVersion);
		} else if (1004 == oldVersion) {
			upgradeFrom1004(database, newVersion);
		} else if (1005 == oldVersion) {
			upgradeFrom1005(database, newVersion);
		} else if (1006 == oldVersion) {
			upgradeFrom1006(database, newVersion);
		} else if (1007 == oldVersion) {
			upgradeFrom1007(database, newVersion);
		} else if (1008 == oldVersion) {
			upgradeFrom1008(database, newVersion);
		} else if (1009 == oldVersion) {
			upgradeFrom1009(database, newVersion);
		}
	}

	private void upgradeFrom1001(SQLiteDatabase database, int newVersion) {
		// The 1001 routes create the downloads table from TorrentDatabase's current create SQL
		// rather than altering it, so they never call the downloads column adders.
		if (1002 == newVersion) {
			upgrade1001To1002(database);
		} else if (1003 == newVersion) {
			upgrade1001To1003(database);
		} else if (1004 == newVersion) {
			upgrade1001To1004(database);
		} else if (1005 == newVersion){
			upgrade1001To1005(database);
		} else if (1006 == newVersion){
			upgrade1001To1006(database);
		} else if (1007 == newVersion){
			upgrade1001To1007(database);
		}  else if (1008 == newVersion) {
			upgrade1001To1008(database);
		}  else if (1009 == newVersion) {
			upgrade1001To1009(database);
		}  else if (1010 == newVersion) {
			upgrade1001To1010(database);
		}
	}

	private void upgrade1001To1002(SQLiteDatabase database) {
		database.execSQL(TorrentDatabase.getCreateTableSql());
		Logger.debug("Database upgrade: 1001 to 1002");
	}

	private void upgrade1001To1003(SQLiteDatabase database) {
		database.execSQL(TorrentDatabase.getCreateTableSql());
		Logger.debug("Database upgrade: 1001 to 1003");
	}

	private void upgrade1001To1004(SQLiteDatabase database) {
		database.execSQL(TorrentDatabase.getCreateTableSql());
		// Runs after the create statement, which gives the downloads updates in
		// migrateTypesAndStates a table to work on. That table is new and has no rows, so only
		// favorites rows change.
		migrateTypesAndStates(database);
		Logger.debug("Database upgrade: 1001 to 1004");
	}

	private void upgrade1001To1005(SQLiteDatabase database) {
		database.execSQL(TorrentDatabase.getCreateTableSql());
		migrateTypesAndStates(database);
		Logger.debug("Database upgrade: 1001 to 1005");
	}

	private void upgrade1001To1006(SQLiteDatabase database) {
		database.execSQL(TorrentDatabase.getCreateTableSql());
		migrateTypesAndStates(database);
		Logger.debug("Database upgrade: 1001 to 1006");
	}

	private void upgrade1001To1007(SQLiteDatabase database) {
		database.execSQL(TorrentDatabase.getCreateTableSql());
		// BookmarkedEpisodes is created in every route ending at 1007 or later that does not start
		// at 1007 or above.
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		migrateTypesAndStates(database);
		Logger.debug("Database upgrade: 1001 to 1007");
	}

	private void upgrade1001To1008(SQLiteDatabase database) {
		// Notifications joins the created tables for targets 1008 and later, as in
		// upgrade1007To1008.
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(TorrentDatabase.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		migrateTypesAndStates(database);
		Logger.debug("Database upgrade: 1001 to 1008");
	}

	private void upgrade1001To1009(SQLiteDatabase database) {
		// Notifications comes straight from its create SQL, so the notifications columns that
		// upgrade1008To1009 adds are not added here.
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(TorrentDatabase.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		migrateTypesAndStates(database);
		Logger.debug("Database upgrade: 1001 to 1009");
	}

	private void upgrade1001To1010(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(TorrentDatabase.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		migrateTypesAndStates(database);
		// OpenLink is the table that every route to 1010 creates, each time after all other schema
		// changes.
		database.execSQL(OpenLink.getCreateTableSql());
		Logger.debug("Database upgrade: 1001 to 1010");
	}

	private void upgradeFrom1002(SQLiteDatabase database, int newVersion) {
		// Routes from 1002 alter the existing downloads table: each starts with the magnet column
		// and then adds every later column exactly once.
		if (1003 == newVersion) {
			upgrade1002To1003(database);
		} else if (1004 == newVersion) {
			upgrade1002To1004(database);
		} else if (1005 == newVersion) {
			upgrade1002To1005(database);
		} else if (1006 == newVersion) {
			upgrade1002To1006(database);
		} else if (1007 == newVersion) {
			upgrade1002To1007(database);
		} else if (1008 == newVersion) {
			upgrade1002To1008(database);
		} else if (1009 == newVersion) {
			upgrade1002To1009(database);
		} else if (1010 == newVersion) {
			upgrade1002To1010(database);
		}
	}

	private void upgradeFrom1003(SQLiteDatabase database, int newVersion) {
		// Routes from 1003 match the routes from 1002 to the same target, minus the magnet column.
		if (1004 == newVersion) {
			upgrade1003To1004(database);
		} else if (1005 == newVersion) {
			upgrade1003To1005(database);
		} else if (1006 == newVersion) {
			upgrade1003To1006(database);
		} else if (1007 == newVersion) {
			upgrade1003To1007(database);
		} else if (1008 == newVersion) {
			upgrade1003To1008(database);
		} else if (1009 == newVersion) {
			upgrade1003To1009(database);
		} else if (1010 == newVersion) {
			upgrade1003To1010(database);
		}
	}

	private void upgradeFrom1004(SQLiteDatabase database, int newVersion) {
		// Routes from 1004 leave out both the magnet column and the type rewrite, so they start at
		// the season parse.
		if (1005 == newVersion) {
			upgrade1004To1005(database);
		} else if (1006 == newVersion) {
			upgrade1004To1006(database);
		} else if (1007 == newVersion) {
			upgrade1004To1007(database);
		} else if (1008 == newVersion) {
			upgrade1004To1008(database);
		} else if (1009 == newVersion) {
			upgrade1004To1009(database);
		} else if (1010 == newVersion) {
			upgrade1004To1010(database);
		}
	}

	private void upgradeFrom1005(SQLiteDatabase database, int newVersion) {
		// From 1005 the downloads table already has the rebuilt shape with season and episode, so
		// routes start at the hash column.
		if (1006 == newVersion) {
			upgrade1005To1006(database);
		} else if (1007 == newVersion) {
			upgrade1005To1007(database);
		} else if (1008 == newVersion) {
			upgrade1005To1008(database);
		} else if (1009 == newVersion) {
			upgrade1005To1009(database);
		} else if (1010 == newVersion) {
			upgrade1005To1010(database);
		}
	}

	private void upgradeFrom1006(SQLiteDatabase database, int newVersion) {
		if (1007 == newVersion) {
			upgrade1006To1007(database);
		} else if (1008 == newVersion) {
			upgrade1006To1008(database);
		} else if (1009 == newVersion) {
			upgrade1006To1009(database);
		} else if (1010 == newVersion) {
			upgrade1006To1010(database);
		}
	}

	private void upgradeFrom1007(SQLiteDatabase database, int newVersion) {
		if (1008 == newVersion) {
			upgrade1007To1008(database);
		} else if (1009 == newVersion) {
			upgrade1007To1009(database);
		} else if (1010 == newVersion) {
			upgrade1007To1010(database);
		}
	}

	private void upgradeFrom1008(SQLiteDatabase database, int newVersion) {
		if (1009 == newVersion) {
			upgrade1008To1009(database);
		} else if (1010 == newVersion) {
			upgrade1008To1010(database);
		}
	}

	private void upgradeFrom1009(SQLiteDatabase database, int newVersion) {
		if (1010 == newVersion) {
			upgrade1009To1010(database);
		}
	}

	private void upgrade1002To1003(SQLiteDatabase database) {
		addTorrentMagnetColumn(database);
		Logger.debug("Database upgrade: 1002 to 1003");
	}

	private void upgrade1002To1004(SQLiteDatabase database) {
		addTorrentMagnetColumn(database);
		migrateTypesAndStates(database);
		Logger.debug("Database upgrade: 1002 to 1004");
	}

	private void upgrade1002To1005(SQLiteDatabase database) {
		addTorrentMagnetColumn(database);
		migrateTypesAndStates(database);
		// Must follow migrateTypesAndStates. The season parser only looks at rows typed
		// cinema-shows or anime-shows, so a row still typed shows would keep NULL season and
		// episode.
		addSeasonAndEpisodeColumns(database);
		Logger.debug("Database upgrade: 1002 to 1005");
	}

	private void upgrade1002To1006(SQLiteDatabase database) {
		addTorrentMagnetColumn(database);
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		// Comes after the rebuild inside addSeasonAndEpisodeColumns. Example: adding _torrent_hash
		// before it would put that name in the copied column list, and the INSERT would fail
		// unless the 1005 SQL defines it.
		addTorrentHashColumn(database);
		Logger.debug("Database upgrade: 1002 to 1006");
	}

	private void upgrade1002To1007(SQLiteDatabase database) {
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addTorrentMagnetColumn(database);
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		Logger.debug("Database upgrade: 1002 to 1007");
	}

	private void upgrade1002To1008(SQLiteDatabase database) {
		// From 1008 on, routes create Notifications fresh and give downloads six metadata columns:
		// year, rating, actors, trailer, description and medium poster URL.
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addTorrentMagnetColumn(database);
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1002 to 1008");
	}

	private void upgrade1002To1009(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addTorrentMagnetColumn(database);
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1002 to 1009");
	}

	private void upgrade1002To1010(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addTorrentMagnetColumn(database);
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		database.execSQL(OpenLink.getCreateTableSql());
		Logger.debug("Database upgrade: 1002 to 1010");
	}

	private void upgrade1003To1004(SQLiteDatabase database) {
		// 1003 already has the magnet column, so this route begins with the type and state
		// rewrite.
		migrateTypesAndStates(database);
		Logger.debug("Database upgrade: 1003 to 1004");
	}

	private void upgrade1003To1005(SQLiteDatabase database) {
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		Logger.debug("Database upgrade: 1003 to 1005");
	}

	private void upgrade1003To1006(SQLiteDatabase database) {
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		Logger.debug("Database upgrade: 1003 to 1006");
	}

	private void upgrade1003To1007(SQLiteDatabase database) {
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		Logger.debug("Database upgrade: 1003 to 1007");
	}

	private void upgrade1003To1008(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1003 to 1008");
	}

	private void upgrade1003To1009(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1003 to 1009");
	}

	private void upgrade1003To1010(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		migrateTypesAndStates(database);
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		database.execSQL(OpenLink.getCreateTableSql());
		Logger.debug("Database upgrade: 1003 to 1010");
	}

	private void upgrade1004To1005(SQLiteDatabase database) {
		// Types were already rewritten at 1004, so the season parser can run first.
		addSeasonAndEpisodeColumns(database);
		Logger.debug("Database upgrade: 1004 to 1005");
	}

	private void upgrade1004To1006(SQLiteDatabase database) {
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		Logger.debug("Database upgrade: 1004 to 1006");
	}

	private void upgrade1004To1007(SQLiteDatabase database) {
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		Logger.debug("Database upgrade: 1004 to 1007");
	}

	private void upgrade1004To1008(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1004 to 1008");
	}

	private void upgrade1004To1009(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1004 to 1009");
	}

	private void upgrade1004To1010(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addSeasonAndEpisodeColumns(database);
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		database.execSQL(OpenLink.getCreateTableSql());
		Logger.debug("Database upgrade: 1004 to 1010");
	}

	private void upgrade1005To1006(SQLiteDatabase database) {
		addTorrentHashColumn(database);
		Logger.debug("Database upgrade: 1005 to 1006");
	}

	private void upgrade1005To1007(SQLiteDatabase database) {
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		Logger.debug("Database upgrade: 1005 to 1007");
	}

	private void upgrade1005To1008(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1005 to 1008");
	}

	private void upgrade1005To1009(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1005 to 1009");
	}

	private void upgrade1005To1010(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addTorrentHashColumn(database);
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		database.execSQL(OpenLink.getCreateTableSql());
		Logger.debug("Database upgrade: 1005 to 1010");
	}

	private void upgrade1006To1007(SQLiteDatabase database) {
		// Every route that crosses 1007 does these three things: it creates BookmarkedEpisodes and
		// adds the resume-data and ready-to-watch columns.
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		Logger.debug("Database upgrade: 1006 to 1007");
	}

	private void upgrade1006To1008(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1006 to 1008");
	}

	private void upgrade1006To1009(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1006 to 1009");
	}

	private void upgrade1006To1010(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		database.execSQL(BookmarkedEpisodes.getCreateTableSql());
		addResumeDataColumn(database);
		addReadyToWatchColumn(database);
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		database.execSQL(OpenLink.getCreateTableSql());
		Logger.debug("Database upgrade: 1006 to 1010");
	}

	private void upgrade1007To1008(SQLiteDatabase database) {
		// BookmarkedEpisodes already exists at 1007, so only Notifications is created here.
		database.execSQL(Notifications.getCreateTableSql());
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1007 to 1008");
	}

	private void upgrade1007To1009(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		Logger.debug("Database upgrade: 1007 to 1009");
	}

	private void upgrade1007To1010(SQLiteDatabase database) {
		database.execSQL(Notifications.getCreateTableSql());
		addYearColumn(database);
		addRatingColumn(database);
		addActorsColumn(database);
		addTrailerColumn(database);
		addDescriptionColumn(database);
		addPosterMediumUrlColumn(database);
		database.execSQL(OpenLink.getCreateTableSql());
		Logger.debug("Database upgrade: 1007 to 1010");
	}

	private void upgrade1008To1009(SQLiteDatabase database) {
		// The notifications table made at 1008 is altered in place rather than recreated.
		addWatchedEpisodesColumn(database);
		addAutosubscribingColumn(database);
		// addExcludedColumn checks for the column first, so a later 1009 to 1010 step can call it
		// again without a duplicate-column error.
		addExcludedColumn(database);
		Logger.debug("Database upgrade: 1008 to 1009");
	}

	private void upgrade1008To1010(SQLiteDatabase database) {
		addWatchedEpisodesColumn(database);
		addAutosubscribingColumn(database);
		addExcludedColumn(database);
		database.execSQL(OpenLink.getCreateTableSql());
		Logger.debug("Database upgrade: 1008 to 1010");
	}

	private void upgrade1009To1010(SQLiteDatabase database) {
		addExcludedColumn(database);
		database.execSQL(OpenLink.getCreateTableSql());
		Logger.debug("Database upgrade: 1009 to 1010");
	}

	private void addSeasonAndEpisodeColumns(SQLiteDatabase database) {
		// ADD COLUMN leaves every existing row NULL in both columns until the loop below fills the
		// show rows.
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _season INTEGER");
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _episode INTEGER");

		// Only three columns are read: _type picks the rows, _summary holds the numbers and _id
		// addresses the update.
		Cursor cursor = database.query(TABLE_DOWNLOADS, new String[]{COLUMN_ID, "_type", "_summary"}, null, null, null, null, null);

		if (cursor != null) {
			// Without the count check, the do-while would run its body on an empty table even
			// though moveToFirst returned false.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				// Season and episode numbers were previously stored inside the summary text
				Pattern pattern = Pattern.compile("\\{\\{season\\}\\} ([0-9]+), \\{\\{episode\\}\\} ([0-9]+)");

				do {
					String type = cursor.getString(cursor.getColumnIndexOrThrow("_type"));

					if ("cinema-shows".equals(type) || "anime-shows".equals(type)) {
						int torrentId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
						String summary = cursor.getString(cursor.getColumnIndexOrThrow("_summary"));
						Matcher matcher = pattern.matcher(summary);

						// find() takes the first match anywhere in the summary. Example: a summary
						// containing {{season}} 2, {{episode}} 13 sets _season 2 and _episode 13.
						// A summary without that exact spacing and comma stays NULL in both
						// columns.
						if (matcher.find() && matcher.groupCount() == 2) {
							// The digit runs have no length bound, so a number beyond the int
							// range makes parseInt throw NumberFormatException and aborts the
							// upgrade transaction.
							int season = Integer.parseInt(matcher.group(1));
							int episode = Integer.parseInt(matcher.group(2));
							ContentValues contentValues = new ContentValues();
							contentValues.put("_season", season);
							contentValues.put("_episode", episode);
							// torrentId is an int, so the concatenated WHERE clause is a plain
							// numeric match on one row.
							database.update(TABLE_DOWNLOADS, contentValues, COLUMN_ID + " = " + torrentId, null);
						}
					}
				} while (cursor.moveToNext());
			}

			// The cursor is closed before recreateTable renames the table it read from.
			cursor.close();
		}

		// The rebuild uses the table as 1005 left it, so the later steps can still add their
		// columns. Every column that is kept must exist in that SQL, or the INSERT in
		// recreateTable fails.
		recreateTable(database, TABLE_DOWNLOADS, TorrentDatabase.getCreateTableSql1005(),
				new String[] { "_summary", "_subtitles_data_url" });
	}

	/**
	 * Rebuilds a table and keeps its rows. The column list comes from the live table minus
	 * columnsToDrop. The table is renamed aside, createSql builds the new one, and the listed
	 * columns are copied across by name. Example: live columns _id, _type, _summary and _season
	 * with _summary dropped give _id,_type,_season in both the INSERT and the SELECT. Names in
	 * columnsToDrop that the table lacks are ignored.
	 */
	private void recreateTable(SQLiteDatabase database, String tableName, String createSql, String[] columnsToDrop) {
		// Only the column names of this cursor are used; its rows are never read.
		Cursor cursor = database.query(tableName, null, null, null, null, null, null);
		List<String> columns = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
		cursor.close();
		columns.removeAll(Arrays.asList(columnsToDrop));
		String columnList = TextUtils.join(",", columns);
		// createSql must create a table under the original name, because the INSERT targets
		// tableName. New columns that are not in the list get their defaults, and copied _id
		// values stay the same.
		database.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");
		database.execSQL(createSql);
		database.execSQL("INSERT INTO " + tableName + "(" + columnList + ") SELECT " + columnList + " FROM " + tableName + "_old;");
		// The old table is dropped only after the copy, so an INSERT failure leaves both tables
		// for the surrounding transaction to roll back.
		database.execSQL("DROP TABLE " + tableName + "_old;");
	}

	/**
	 * Each adder runs one ALTER TABLE. SQLite rejects a column that already exists, so a route may
	 * call each adder only once, on a table that lacks the column. Existing rows read NULL in the
	 * new column.
	 */
	private void addYearColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _year INTEGER");
	}

	private void addRatingColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _rating REAL");
	}

	private void addTrailerColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _trailer TEXT");
	}

	private void addActorsColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _actors TEXT");
	}

	private void addDescriptionColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _description TEXT");
	}

	private void addPosterMediumUrlColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _poster_medium_url TEXT");
	}

	private void addTorrentHashColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _torrent_hash TEXT");
	}

	private void addResumeDataColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _resume_data BLOB");
	}

	private void addReadyToWatchColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _ready_to_watch INTEGER");
	}

	private void addTorrentMagnetColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN _torrent_magnet TEXT");
	}

	private void migrateTypesAndStates(SQLiteDatabase database) {
		// Rewrites legacy _type values in favorites and downloads and one _state value in
		// downloads. Each update matches only the old value, so running it a second time changes
		// nothing. Both tables must exist, or update throws.
		ContentValues favoritesListChanges = new ContentValues();
		favoritesListChanges.put("_type", "cinema-list");
		database.update("favorites", favoritesListChanges, "_type = 'list'", null);

		ContentValues favoritesShowChanges = new ContentValues();
		favoritesShowChanges.put("_type", "cinema-shows");
		database.update("favorites", favoritesShowChanges, "_type = 'shows'", null);

		ContentValues downloadListChanges = new ContentValues();
		downloadListChanges.put("_type", "cinema-list");
		database.update(TABLE_DOWNLOADS, downloadListChanges, "_type = 'list'", null);

		ContentValues downloadShowChanges = new ContentValues();
		downloadShowChanges.put("_type", "cinema-shows");
		database.update(TABLE_DOWNLOADS, downloadShowChanges, "_type = 'shows'", null);

		ContentValues torrentStateChanges = new ContentValues();
		// Only rows whose _state is 8 move to 1001; every other state keeps its value.
		torrentStateChanges.put("_state", Integer.valueOf(1001));
		database.update(TABLE_DOWNLOADS, torrentStateChanges, "_state = 8", null);
	}
	
	private void addWatchedEpisodesColumn(SQLiteDatabase database) {
		// Alters notifications, not downloads. Only the two routes from 1008 call this adder and
		// the next one.
		database.execSQL("ALTER TABLE " + TABLE_NOTIFICATIONS + " ADD COLUMN _watched_episodes TEXT");
	}
	
	private void addAutosubscribingColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + TABLE_NOTIFICATIONS + " ADD COLUMN _ext_autosubscribing INTEGER");
	}

	/**
	 * The queries read notifications._excluded, which no step before 1010 added to a table made
	 * at 1008; a 1009 table may or may not have it, so it is added only when missing.
	 */
	private void addExcludedColumn(SQLiteDatabase database) {
		// The limit of "0" returns no rows, but the cursor still reports every column name, which
		// is all this check needs.
		Cursor cursor = database.query(TABLE_NOTIFICATIONS, null, null, null, null, null, null, "0");
		boolean missing = cursor.getColumnIndex("_excluded") < 0;
		cursor.close();
		if (missing) {
			// With DEFAULT 0, rows already in the table read 0 instead of NULL.
			database.execSQL("ALTER TABLE " + TABLE_NOTIFICATIONS + " ADD COLUMN _excluded INTEGER DEFAULT 0");
		}
	}
}
