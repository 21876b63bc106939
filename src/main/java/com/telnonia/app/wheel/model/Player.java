/*
 * Player maps a player row, with its sex flag, fantasy text and score counters, to and from the
 * player views of the content resolver. save updates rows with a positive id and inserts the
 * others. previousName is set on load and after each save, which lets save notice a rename.
 * Renaming or deleting a player also removes every restriction row that names its id as player1 or
 * player2.
 */
package com.telnonia.app.wheel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnonia.app.AbstractModel;
import com.telnonia.app.wheel.db.DbConstants;
import com.telnonia.app.wheel.db.view.PlayerView;
import com.telnonia.app.wheel.db.view.PlayersView;
import com.telnonia.app.wheel.db.view.RestrictionsView;

import java.util.ArrayList;
import java.util.List;

public class Player extends AbstractModel implements DbConstants {
	private static final long serialVersionUID = 2154191219481083163L;
	public String name;
	public String previousName;
	public boolean man;
	public String fantasy;

	public int score;
	public int tasks;
	public int rejected;

	public Player() {
		// EMPTY;
	}

	public Player(boolean man) {
		this.man = man;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public void delete(Context context) {
		// A null context makes delete do nothing, and the player row is removed before its
		// restrictions.
		if (context != null) {
			context.getContentResolver().delete(PlayerView.VIEW.getContentLookup(id),
					null, null);
			deleteRestrictions(context);
		}
	}

	@Override
	public void save(Context context) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("male", man);
		values.put("fantasy", fantasy);

		values.put("score", score);
		values.put("tasks", tasks);
		values.put("rejects", rejected);

		if (id > 0) {
			context.getContentResolver().update(PlayerView.VIEW.getContentLookup(id),
					values, null, null);
			// a renamed player loses its restrictions
			if (!name.equals(previousName)) {
				// For example, a player loaded as Ann and saved as Anna drops its restrictions
				// here; previousName then becomes Anna, so saving again keeps any restrictions
				// added since.
				deleteRestrictions(context);
			}
		} else {
			id = PlayersView.VIEW.getId(context.getContentResolver().insert(
					PlayersView.VIEW.getContentLookup(), values));
		}
		// This runs after both branches so the next save compares against the name just stored.
		previousName = name;
	}

	private void deleteRestrictions(Context context) {
		if (context != null) {
			// The same id fills both placeholders, which matches the player on either side of a
			// restriction.
			final String id = Long.toString(this.id);
			context.getContentResolver().delete(RestrictionsView.VIEW.getContentLookup(),
					"player1=? OR player2=?",
					new String[] { id, id });
		}
	}

	public static Player get(Context context, long playerId) {
		final Cursor cursor = context.getContentResolver().query(
				PlayerView.VIEW.getContentLookup(playerId), null, null, null, null);
		try {
			// A null cursor or an empty result gives null, and the cursor is closed either way.
			if ((cursor != null) && cursor.moveToNext()) {
				return createFromCursor(cursor);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static List<Player> getAll(Context context) {
		// Twelve is only the starting capacity; the list grows past it.
		final List<Player> lst = new ArrayList<Player>(12);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					PlayersView.VIEW.getContentLookup(), null, null, null, 
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					lst.add(createFromCursor(cursor));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lst;
	}
	
	private static Player createFromCursor(Cursor cursor) {
		final Player p = new Player();
		p.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		p.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		// Starting previousName equal to the stored name keeps an unchanged save from deleting
		// restrictions.
		p.previousName = p.name;
		p.man = cursor.getInt(cursor.getColumnIndexOrThrow("male")) == 1;
		p.fantasy = cursor.getString(cursor.getColumnIndexOrThrow("fantasy"));
		p.score = cursor.getInt(cursor.getColumnIndexOrThrow("score"));
		p.tasks = cursor.getInt(cursor.getColumnIndexOrThrow("tasks"));
		p.rejected = cursor.getInt(cursor.getColumnIndexOrThrow("rejects"));
		return p;
	}
}
