package app.background;

import java.util.Hashtable;

import app.util.ConfigFile;

// Terrain config cache, keyed by seed
//
public final class TerrainCache {

	private static Hashtable cache = new Hashtable();

	// Load and cache the config "cfg_3_<seed>"
	//
	public static ConfigFile getConfig(int x,int seed) {
		// x is not part of the key, so every x shares one cached entry per seed.
		String path = "cfg_3_" + seed;
		if(!cache.containsKey(path)) {
			ConfigFile c = new ConfigFile();
			ConfigFile.load(path,null,c);
			cache.put(path,c);
		}
		return (ConfigFile)cache.get(path);
	}

}
