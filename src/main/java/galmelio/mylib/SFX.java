package galmelio.mylib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * load must fill soundIds, mapping the caller's ids to SoundPool sample ids, before any play.
 */
public abstract class SFX {
	
	protected SoundPool soundPool;
	protected HashMap<Integer,Integer> soundIds;
	
	
	
	public SFX() {
		// At most 8 streams play at once.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<>();
	}
	
	/**
	 * load sounds into soundPool and put them in a hashmap<br/>
	 * a sound has an id value (integer key)<br/>
	 * one can use soundPool.play() to actually play a sound
	 */
	public abstract void load(Context context);
	
	/**
	 * play a sound
	 * 
	 * @param id id of the sound to be played
	 * @return
	 * streamID (store so you can stop the sound if needed), 0 if soundPool is null (it is released)
	 */
	public int play(int id) {
		return play(id, 1f);
	}
	/**
	 * play a sound with volume parameter
	 * 
	 * @param id id of the sound to be played
	 * @param volume volume for the sound. range: 0.0f to 1.0f
	 * @return
	 * streamID (store so you can stop the sound if needed), 0 if soundPool is null (it is released)
	 */
	public int play(int id, float volume) {
		return play(id, volume, 0, 1f);
	}

	/**
	 * play a sound with every possible option
	 * 
	 * @param id id of the sound to be played
	 * @param volume volume for the sound. range: 0.0f to 1.0f
	 * @param loop 0 = play once; -1 = play infinite times; higher numbers = play how often it says
	 * @param rate playback rate for the sound. range: 0.5f (half speed) to 2.0f (double speed)
	 * @return
	 * streamID (store so you can stop the sound if needed), 0 if soundPool is null (it is released)<br/>
	 */
	public int play(int id, float volume, int loop, float rate) {
		int streamID = 0;
		if (soundPool != null) {
			int priority = 1;
			// An id missing from soundIds gives null, and unboxing it throws NullPointerException.
			// All sounds share priority 1.
			streamID = soundPool.play(soundIds.get(id), volume, volume, priority, loop, rate);
		}
		return streamID;
	}
	
	/**
	 * stop a sound by using its streamID
	 * 
	 * @param streamID produce with soundPool.play()
	 */
	public void stop(int streamID) {
		if (soundPool != null) {
			soundPool.stop(streamID);
		}
	}
	
	/**
	 * should be called in an activity's onDestroy()
	 */
	public void shutDown() {
		// After this, play returns 0 and stop does nothing; the pool is never recreated, so the
		// object cannot be loaded again.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
			// Sample ids belong to the released pool, so they are dropped with it.
			soundIds.clear();
		}
	}
}
