package com.alvovel.mobile.graphics;

import java.util.HashMap;

/**
 * Provides cache for shared textures.
 */
public class AnimationCache {
    // cached items
    private HashMap texturesByName;
    /**
     * Names and ids are cached separately, so one image fetched both ways gives two Texture
     * objects.
     */
    private HashMap texturesById;
    
    // singleton instance
    private static AnimationCache instance;
    
    // hide ctor
    private AnimationCache() {
        // thread locking
        synchronized (AnimationCache.class) {
            // Initial capacity of 10 entries per map; they grow as needed.
            texturesByName = new HashMap(10);
            texturesById = new HashMap(10);
            }
        }
    
    /**
     * Gets shared cache instance.
     * @return shared instance of the cache
     */
    public static AnimationCache getInstance() {
        // thread locking
        synchronized (AnimationCache.class) {
            // Lazy creation under the class lock, so concurrent first callers get the same
            // instance.
            if (instance == null) {
                instance = new AnimationCache();
                }
            return instance;
            }
        }
    
    /**
     * Removes cached graphics.
     */
    public static void dispose() {
        // Empties and detaches the maps and drops the singleton; the textures are not disposed
        // here. A reference to the old instance kept elsewhere now has null maps and fails on use.
        if (instance != null) {
            instance.texturesById.clear();
            instance.texturesByName.clear();
            instance.texturesById = null;
            instance.texturesByName = null;
            }
        // The next getInstance call builds a fresh, empty cache.
        instance = null;
        }
    
    /**
     * Gets texture with specified resource id.
     * If texture has not yet been loaded, it will be loaded and added to the cache.
     * @param id resource id of the texture to load.
     * @return Required  texture.
     */
    public final Texture getTextureById(int id) {
        Texture result = (Texture)texturesById.get(id);
        if (result == null) {
            // load texture
            result = new Texture(id);
            // reloadAll reads this mark to decide which textures to mark loaded again.
            result.markLoaded();
            // add texture to cache
            texturesById.put(id, result);
            }
        return result;
        }
    
    /**
     * Gets texture with specified file name.
     * If texture has not yet been loaded, it will be loaded and added to the cache.
     * @param filename File name of the texture to load.
     * @return Required  texture.
     */
    public final Texture getTextureByName(String filename) {
        Texture result = (Texture)texturesByName.get(filename);
        if (result == null) {
            // load texture
            result = new Texture(filename);
            result.markLoaded();
            // add texture to cache
            texturesByName.put(filename, result);
            }
        return result;
        }
    
    /**
     * Disposes all cached textures and loads again those that were loaded.
     */
    public final void reloadAll() {
        // thread locking
        synchronized (AnimationCache.class) {
            // reload by id
            {
                // get cached item idents
                int count = texturesById.size();
                // Keys are copied to an array first, so the loop only reads the map.
                Object[] texNames = texturesById.keySet().toArray();
                // go for all the items and reload whatever needed
                for (int index = 0; index < count; index++) {
                    Object ident = texNames[index];
                    // get texture
                    Texture tex = (Texture)texturesById.get(ident);
                    // reload if needed
                    if (tex.isLoaded()) {
                        // Loaded textures are disposed and marked loaded again; the rest are only
                        // disposed but stay cached.
                        tex.dispose();
                        tex.markLoaded();
                        }
                    else {
                        tex.dispose();
                        }
                    }
                }
            // reload by name
            {
                // get cached item idents
                int count = texturesByName.size();
                // Same pass for textures cached by file name.
                Object[] texNames = texturesByName.keySet().toArray();
                // go for all the items and reload whatever needed
                for (int index = 0; index < count; index++) {
                    Object ident = texNames[index];
                    // get texture
                    Texture tex = (Texture)texturesByName.get(ident);
                    // reload if needed
                    if (tex.isLoaded()) {
                        tex.dispose();
                        tex.markLoaded();
                        }
                    else {
                        tex.dispose();
                        }
                    }
                }
            // ok
            }
        }
    }
