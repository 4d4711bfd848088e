/*
 * Loads five typefaces from the app's assets folder on first use and caches them, one per static
 * field. Each public method reads its font file from the given context's AssetManager only when
 * its field is still null, then returns the cached object, so the context matters only on that
 * first call. The cached fields are static, so every caller in the process shares them, and
 * nothing synchronizes the check-then-create step.
 */
package com.quavelix.net.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtils {
    /**
     * Asset paths are relative to the assets root and matched case-sensitively, so the bold name's
     * capital letter must match the packaged file.
     */
    private static final String helveticaneueRegular = "helveticaneue.otf";
    private static final String helveticaneueBold = "Helveticaneue-bold.otf";
    private static final String helveticaneueLight = "helveticaneue-light.otf";
    private static final String helveticaneueMedium = "helveticaneue-medium.otf";
    private static final String helveticaNeue = "helvetica_neue.ttf";
    /**
     * Each field stays null until its getter runs once, and after that it holds the typeface for
     * the rest of the process.
     */
    private static Typeface myTypeface_neue_lite = null;
    private static Typeface myTypeface_neue_regular = null;
    private static Typeface myTypeface_neue_medium = null;
    private static Typeface myTypeface_neue_bold = null;
    private static Typeface myTypeface_neue = null;
    /**
     * The method has the same name as the field above it. Java keeps method and field names apart,
     * so myTypeface_neue(context) calls this method and a bare myTypeface_neue reads the field.
     */
    public static Typeface myTypeface_neue (Context context){

        if (myTypeface_neue == null){
            AssetManager am = context.getAssets();
            myTypeface_neue = Typeface.createFromAsset(am, helveticaNeue);
        }

        return myTypeface_neue;
    }
    public static Typeface myTypeface_neue_lite (Context context){

        if (myTypeface_neue_lite == null){
            AssetManager am = context.getAssets();
            myTypeface_neue_lite = Typeface.createFromAsset(am, helveticaneueLight);
        }

        return myTypeface_neue_lite;
    }
    public static Typeface myTypeface_neue_regular (Context context){
        if (myTypeface_neue_regular == null){
            AssetManager am = context.getAssets();
            myTypeface_neue_regular = Typeface.createFromAsset(am, helveticaneueRegular);
        }
        return myTypeface_neue_regular;
    }
    public static Typeface myTypeface_neue_medium (Context context){

        if (myTypeface_neue_medium == null){
            AssetManager am = context.getAssets();
            myTypeface_neue_medium = Typeface.createFromAsset(am, helveticaneueMedium);
        }
        return myTypeface_neue_medium;
    }
    public static Typeface myTypeface_neue_bold (Context context){
        if (myTypeface_neue_bold == null){
            AssetManager am = context.getAssets();
            myTypeface_neue_bold = Typeface.createFromAsset(am, helveticaneueBold);
        }
        return myTypeface_neue_bold;
    }

}
