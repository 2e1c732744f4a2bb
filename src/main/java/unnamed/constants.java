package unnamed;

/**
 * The tracks SoundPlayer plays: 0 the world, 1 battles, 2 the title.
 */
public final class constants {
	/**
	 * Indexes 0 to 2 must match the track numbers above; SoundPlayer's current index is one of
	 * them.
	 */
	public static final String[] soundFiles = {"map.mid", "battle.mid", "title.mid"};
	/**
	 * Each entry is the content type of the file at the same index in soundFiles.
	 */
	public static final String[] soundTypes = {"audio/midi", "audio/midi", "audio/midi"};
}
