/*
 * Content provider that maps each URI to a DbView through a matcher code, so the views run the SQL
 * and this class handles change notification. Queries make the cursor watch the view's
 * notification URI. Inserts notify the view's collection URI and return the new row's lookup URI.
 * Updates and deletes notify the request URI only when rows changed. The updateTasks path bypasses
 * the views and runs the helper's task refresh. Batches run inside one SQLite transaction, so a
 * failing operation rolls back the whole batch.
 */
package com.telnonia.app.wheel;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.telnonia.app.db.DbView;
import com.telnonia.app.wheel.db.DatabaseHelper;
import com.telnonia.app.wheel.db.view.CategoriesEnabledNotEmptyView;
import com.telnonia.app.wheel.db.view.CategoriesView;
import com.telnonia.app.wheel.db.view.CategoriesWithAllView;
import com.telnonia.app.wheel.db.view.CategoryView;
import com.telnonia.app.wheel.db.view.PlayerView;
import com.telnonia.app.wheel.db.view.PlayersView;
import com.telnonia.app.wheel.db.view.RestrictionView;
import com.telnonia.app.wheel.db.view.RestrictionsView;
import com.telnonia.app.wheel.db.view.TaskView;
import com.telnonia.app.wheel.db.view.TasksView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataProvider extends ContentProvider {

   public static final String TAG = "WheelProvider";

   public static final String PROVIDER_NAME = "com.telnonia.app.wheelparty";

   /**
    * Filled with a path segment through String.format; for example "tasks" gives the tasks
    * collection URI that the matcher below recognises.
    */
   public static final String CONTENT_URI_PATTERN = "content://" + PROVIDER_NAME + "/%s";


   private static final UriMatcher URI_MATCHER;

   /**
    * Match codes that also key VIEWS. An unmatched URI yields NO_MATCH, which has no view.
    */
   private static final int LEVELS = 2;
   private static final int LEVEL = 3;
   private static final int TASKS = 4;
   private static final int TASK = 5;
   private static final int LEVELS_WITH_ALL = 6;
   private static final int LEVELS_ENABLED = 7;
   private static final int PLAYERS = 8;
   private static final int PLAYER = 9;
   private static final int RESTRICTIONS = 10;
   private static final int RESTRICTION = 11;

   static {
      URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
      URI_MATCHER.addURI(PROVIDER_NAME, "categories", LEVELS);
      // The # wildcard matches only a numeric segment, so categories/5 maps to LEVEL while
      // categories/abc matches nothing.
      URI_MATCHER.addURI(PROVIDER_NAME, "categories/#", LEVEL);
      URI_MATCHER.addURI(PROVIDER_NAME, "tasks", TASKS);
      URI_MATCHER.addURI(PROVIDER_NAME, "tasks/#", TASK);
      URI_MATCHER.addURI(PROVIDER_NAME, "categoriesAll", LEVELS_WITH_ALL);
      URI_MATCHER.addURI(PROVIDER_NAME, "categoriesEnabled", LEVELS_ENABLED);
      URI_MATCHER.addURI(PROVIDER_NAME, "players", PLAYERS);
      URI_MATCHER.addURI(PROVIDER_NAME, "players/#", PLAYER);
      URI_MATCHER.addURI(PROVIDER_NAME, "restrictions", RESTRICTIONS);
      URI_MATCHER.addURI(PROVIDER_NAME, "restrictions/#", RESTRICTION);
   }

   /**
    * Maps each match code to the view that executes the SQL for that URI shape.
    */
   private static final Map<Integer, DbView> VIEWS;

   static {
      VIEWS = new HashMap<Integer, DbView>();
      VIEWS.put(LEVELS, CategoriesView.VIEW);
      VIEWS.put(LEVEL, CategoryView.VIEW);
      VIEWS.put(TASKS, TasksView.VIEW);
      VIEWS.put(TASK, TaskView.VIEW);
      VIEWS.put(LEVELS_WITH_ALL, CategoriesWithAllView.VIEW);
      VIEWS.put(LEVELS_ENABLED, CategoriesEnabledNotEmptyView.VIEW);
      VIEWS.put(PLAYERS, PlayersView.VIEW);
      VIEWS.put(PLAYER, PlayerView.VIEW);
      VIEWS.put(RESTRICTIONS, RestrictionsView.VIEW);
      VIEWS.put(RESTRICTION, RestrictionView.VIEW);
   }

   /**
    * Registered only in the matcher and not in VIEWS, so update intercepts it before getView.
    * Other operations on this URI end in a runtime exception.
    */
   private static final int UPDATE_TASKS = 999;
   public static final String CONTENT_URI_UPDATE_TASKS = "content://" + PROVIDER_NAME + "/updateTasks";

   static {
      URI_MATCHER.addURI(PROVIDER_NAME, "updateTasks", UPDATE_TASKS);
   }

   private SQLiteDatabase db;
   private DatabaseHelper dbHelper;

   /**
    * Returns the authority for every URI instead of a per-path MIME type.
    */
   @Override
   public String getType(Uri uri) {
      return PROVIDER_NAME;
   }

   @Override
   public boolean onCreate() {
      // Opens the database eagerly. Returning false reports a failed start when the helper yields
      // no database.
      Context context = getContext();
      dbHelper = new DatabaseHelper(context);
      db = dbHelper.getDataBase();
      return db != null;
   }


   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      try {
         // This skips getView, so an unknown URI surfaces as a null dbView exception, which the
         // catch still logs with the URI before rethrowing.
         DbView dbView = VIEWS.get(URI_MATCHER.match(uri));
         Cursor cursor = dbView.query(getContext(), db, uri, projection, selection, selectionArgs, sortOrder);
         Uri notificationsUri = dbView.getNotificationsUri();
         // The cursor watches the view's notification URI, so a notifyChange on that URI marks it
         // stale for loaders.
         cursor.setNotificationUri(getContext().getContentResolver(), notificationsUri);
         return cursor;
      } catch (RuntimeException e) {
         Log.e(TAG, "Error while trying to execute query uri: " + uri.toString(), e);
         throw e;
      }
   }


   @Override
   public Uri insert(Uri uri, ContentValues values) {
      try {
         DbView dbView = getView(uri);
         long id = dbView.insert(getContext(), db, uri, values);
         // Observers of the view's collection URI are notified first; the caller then gets the
         // lookup URI built from the new id.
         Uri contentUri = dbView.getContentLookup();
         getContext().getContentResolver().notifyChange(contentUri, null);
         return dbView.getContentLookup(id);
      } catch (RuntimeException e) {
         Log.e(TAG, "Error while trying to execute insert uri: " + uri.toString(), e);
         throw e;
      }
   }

   /**
    * Resolves a URI to its view, or throws with the path in the message when no view is
    * registered.
    */
   private DbView getView(Uri uri) {
      DbView dbView = VIEWS.get(URI_MATCHER.match(uri));
      if (dbView == null) {
         throw new RuntimeException(String.format("No view registered for path: %s", uri.toString()));
      }
      return dbView;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      int matched = URI_MATCHER.match(uri);
      // Checked before getView because updateTasks has no view. The values and selection are
      // ignored and 0 is reported.
      if (UPDATE_TASKS == matched) {
         updateTasks();
         return 0;
      }
      int update = getView(uri).update(getContext(), db, uri, values, selection, selectionArgs);
      // Skipping notification when nothing changed avoids needless re-queries. It targets the
      // request URI, not the view's lookup URI.
      if (update > 0) {
         getContext().getContentResolver().notifyChange(uri, null);
      }
      return update;
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      int delete = getView(uri).delete(getContext(), db, uri, selection, selectionArgs);
      if (delete > 0) {
         getContext().getContentResolver().notifyChange(uri, null);
      }
      return delete;
   }

   @Override
   public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
      // super.applyBatch calls this provider's insert, update and delete for each operation on the
      // same db, so all of them share this transaction. An exception skips
      // setTransactionSuccessful, and endTransaction then rolls back.
      db.beginTransaction();
      try {
         ContentProviderResult[] results = super.applyBatch(operations);
         db.setTransactionSuccessful();
         return results;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Delegates to the helper and sends no change notification itself.
    */
   private void updateTasks() {
      dbHelper.updateTasks();
   }


}
