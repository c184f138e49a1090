/*
 * Keeps a list of favorite integer ids in memory and stores it as a JSON array string under one
 * key of the default shared preferences. The list is a static field shared by every caller.
 * addFavorite and removeFavorite change it and then write the whole list back. getFavorites
 * replaces it with the stored copy, so it must run before the first add or remove if saved entries
 * are to be kept.
 */
package br.com.cyroto.rcappmundo.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharedPrefs
{
    private static String FAV_PREFS = "FAVORITES_LIST";

    /**
     * Process-wide copy of the favorites; it stays empty until getFavorites loads a saved value.
     */
    private static ArrayList<Integer> favorites = new ArrayList<Integer>();
    /**
     * An anonymous TypeToken subclass keeps the generic type, so Gson parses the elements as
     * Integer.
     */
    private static Type listType = new TypeToken<ArrayList<Integer>>() {}.getType();

    public static void saveFavorites(final Context ctx)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();
        String favs = gson.toJson(favorites);

        edit.putString(FAV_PREFS, favs);
        SmarterLog.i("saving favorites...  " + favs);
        // commit writes synchronously, so the value is stored by the time this method returns.
        edit.commit();
    }

    public static ArrayList<Integer> getFavorites(final Context ctx)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String jsonFav = prefs.getString(FAV_PREFS, "");
        SmarterLog.i("getting favorites...  " + jsonFav);
        ArrayList<Integer> ret = null;

        // An empty string means nothing was saved yet, so the method returns null and leaves the
        // in-memory list unchanged.
        if (!jsonFav.equals(""))
        {
            Gson gson = new Gson();

            favorites = gson.fromJson(jsonFav, listType);
            ret = favorites;
        }

        return ret;
    }

    public static void addFavorite(final Context ctx, Integer object)
    {
        // Duplicates are not checked: adding 5 twice stores [5, 5].
        favorites.add(object);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();

        edit.putString(FAV_PREFS, gson.toJson(favorites));
        SmarterLog.i("adding favorite...  " + object);
        edit.commit();
    }

    public static void removeFavorite(final Context ctx, Integer object)
    {
        // The argument is an Integer, so this calls remove(Object) and drops the first equal
        // value, not the element at that index; removing 5 from [5, 7, 5] leaves [7, 5].
        favorites.remove(object);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();

        edit.putString(FAV_PREFS, gson.toJson(favorites));
        SmarterLog.i("removing favorite...  " + object);
        edit.commit();
    }
}
