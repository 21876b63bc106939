/*
 * Builds a CursorLoader over a DbView's content Uri. Its selection starts from an always-true base
 * and adds optional clauses: a name substring LIKE bound as an argument, an id exclusion list
 * written inline, and a caller-supplied owner clause. The sort order defaults to NAME.
 */
package com.telnonia.app.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

public class QueryHelper implements DbConstants {

    public static Loader<Cursor> filterByParialName(Context ctx, DbView model,
                                                    String filter,
                                                    String partialName,
                                                    String sort,
                                                    long[] excludedIds, String ownerFilter) {
        // Shorter form that projects only _ID and NAME and uses no column prefix.
        return filterByParialName(ctx, model, new String[]{_ID, NAME}, null, filter, partialName, sort, excludedIds, ownerFilter);
    }

    public static Loader<Cursor> filterByParialName(Context ctx, DbView model, String[] projection,
                                                    String prefix,
                                                    String filter,
                                                    String partialName,
                                                    String sort,
                                                    long[] excludedIds, String ownerFilter) {
        if (sort == null) {
            sort = NAME;
        }

        if (partialName != null) {
            partialName = partialName + " AND ";
        }

        if (prefix == null) {
            prefix = "";
        }

        // The "1=1" base lets every optional clause begin with AND, whichever of them are present.
        StringBuilder sb = new StringBuilder("1=1");
        String[] args = null;
        if (filter != null && !"".equals(filter)) {
            sb.append(" AND (").append(prefix).append(NAME).append(" LIKE ?) ");
            // The filter is wrapped for a substring match: "ab" becomes "%ab%". This is the only
            // bound argument, so args stays null when no filter is given.
            args = new String[]{String.format("%%%s%%", filter)};
        }
        if(excludedIds != null && excludedIds.length > 0){
            sb.append(" AND ").append(prefix).append(DbConstants._ID).append(" NOT IN (");
            for (long id: excludedIds) {
                sb.append(id).append(",");
            }
            // Drops the trailing comma, so ids {3, 7} give "_id NOT IN (3,7) ".
            sb.deleteCharAt(sb.length()-1);
            sb.append(") ");
        }

        // Appended verbatim with no separator, so the string carries its own leading operator.
        if(ownerFilter != null){
            sb.append(ownerFilter);
        }

        return new CursorLoader(ctx, model.getContentLookup(), projection, sb.toString(), args, sort);
    }
}
