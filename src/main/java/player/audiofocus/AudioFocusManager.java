/*
 * Keeps a process-wide list of audio focus entries, sorted with AudioFocusEntryComparator so the
 * last element is the current owner, and tells listeners when ownership moves. adjustAudioFocus
 * adds or updates the caller's entry and abandonAudioFocus removes one. Both hold the fair lock
 * while they change the list, re-sort it and compare the top before and after. They post notify
 * tasks to the UI thread, so callbacks run after the lock is released. Listeners that lose focus
 * receive the negated durationHint of the entry that won.
 */
package player.audiofocus;

import android.media.AudioManager;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.player.session.PlayerHost;

import player.thread.PlayerThreadImpl;

import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class AudioFocusManager {
  /**
   * Created lazily by getInstance; volatile so the double-checked lock publishes a fully
   * constructed manager.
   */
  public volatile static AudioFocusManager instance = null;
  public ReentrantLock lock = null;
  public LinkedList<AudioFocusEntry> entries = null;

  public AudioFocusManager() {
    InnerPlayerGreyUtil.isABWithMemCache("ab_audio_focus_level_6610", false);

    entries = new LinkedList<>();
    // A fair lock: waiting threads acquire it in arrival order.
    lock = new ReentrantLock(true);
  }

  public static AudioFocusManager getInstance() {
    if (instance == null) {
      synchronized (AudioFocusManager.class) {
        if (instance == null) {
          instance = new AudioFocusManager();
        }
      }
    }
    return instance;
  }

  /**
   * @param force 不区分当前监听器是否为栈顶直接进行释放
   */
  public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener, boolean force) {
    try {
      lock.lock();
      PlayerLogger.i("AudioManagerShell", "", "abandonAudioFocus " + listener + " size = " + entries.size());
      if (listener != null && !entries.isEmpty()) {
        // y becomes 1 only when the abandoned listener is the current top; i keeps that top's
        // durationHint so it can be handed to the next owner.
        int y = 0;
        AudioFocusEntry x = entries.getLast();
        if (x.listener == listener) {
          y = 1;
        }
        int i = x.durationHint;
        AudioFocusEntry pos = findEntry(listener);
        // 找到需要删除的项
        if (pos != null) {
          // 删除节点的前提是强制删除，或者删除节点刚好为栈顶节点
          if (force || y != 0) {
            // A non-top entry abandoned with force false stays in the list.
            entries.remove(pos);
          }
        }
        // 如果删除的项为栈顶项，则给新的栈顶项发起onAudioFocusChange通知
        if (!entries.isEmpty() && y != 0) {
          // 释放后列表发生修改，所以需要重新排序
          Collections.sort(entries, new AudioFocusEntryComparator(this));
          // 释放后栈顶项发生改变，所以需要重新获取栈顶项
          AudioFocusEntry top = entries.getLast();
          PlayerLogger.i("AudioManagerShell", "", "dispatch onAudioFocusChange " + top.listener + " " + i);
          // Example: A (hint 1) and B (hint 2) with B on top; abandoning B removes it, A becomes
          // top and is called with 2. A forced abandon of a non-top entry removes it and notifies
          // no one.
          PlayerThreadImpl.runOnUiThread(new FocusListenerNotifyTask(top, i));
        }
      }
    } catch (Throwable e) {
      PlayerLogger.e("AudioManagerShell", "", "abandonAudioFocus failed " + e.getStackTrace());
    } finally {
      lock.unlock();
    }
  }

  public void adjustAudioFocus(AudioManager.OnAudioFocusChangeListener listener, @NonNull PlayerHost host, int hint, boolean lowestOwner, int priority) {
    // 排序后的栈顶对象具有获得AudioFocus的权利
    try {
      lock.lock();
      if (listener != null) {
        PlayerLogger.i("AudioManagerShell", "", "ajustAudioFocus " + listener + " lowestOwner: " + lowestOwner + " durationHint: " + hint + " priority: " + priority + " size = " + entries.size());
        AudioFocusEntry top = null;
        // 记录调整前的栈顶对象
        if (!entries.isEmpty()) {
          top = entries.getLast();
        }
        AudioFocusEntry entry = findEntry(listener);
        if (entry == null) {
          // New entries are stamped with the elapsed-realtime clock, which the comparator uses as
          // its last tie-breaker.
          entry = new AudioFocusEntry(listener, host, hint, lowestOwner, priority, SystemClock.elapsedRealtime());
          entries.addLast(entry);
        } else {
          // An existing entry keeps its original durationHint and host; only the ranking fields
          // change. The fresh timestamp makes it win ties against entries with equal playing
          // state, lowestOwner and priority.
          entry.lowestOwner = lowestOwner;
          entry.priority = priority;
          entry.timeMillis = SystemClock.elapsedRealtime();
        }
        Collections.sort(entries, new AudioFocusEntryComparator(this));
        // 排序后的栈顶元素
        AudioFocusEntry now = entries.getLast();
        if (now.listener == listener) {
          PlayerLogger.i("AudioManagerShell", "", "ajustAudioFocus dispatch onAudioFocusChange " + listener + " " + entry.durationHint);
          // The caller is told it gained focus only when it was not already on top, so repeated
          // calls by the current owner send nothing.
          if (top == null || top.listener != listener) {
            PlayerThreadImpl.runOnUiThread(new FocusChangeNotifyTask(listener, entry));
          }
          if (top != null && top.listener != listener) {
            PlayerLogger.i("AudioManagerShell", "", "ajustAudioFocus dispatch onAudioFocusChange " + top.listener + " " + (-entry.durationHint));
            // The displaced owner receives the negated hint of the new owner; when that hint is
            // AudioManager.AUDIOFOCUS_GAIN (1), it receives -1, AUDIOFOCUS_LOSS.
            PlayerThreadImpl.runOnUiThread(new FocusOwnerNotifyTask(top, entry));
          }
        } else {
          // The caller is outranked, so it is sent the negated hint of the entry now on top.
          PlayerLogger.i("AudioManagerShell", "", "ajustAudioFocus dispatch onAudioFocusChange " + listener + " " + (-now.durationHint));
          // 假设当前的listener并非是栈顶，则直接进入StateLoss状态
          PlayerThreadImpl.runOnUiThread(new FocusLossNotifyTask(listener, now));
          if (top != null && top.listener != now.listener) {
            // 栈顶发生变化：新的栈顶获得焦点，之前的栈顶listener进入StateLoss状态
            PlayerLogger.i("AudioManagerShell", "", "ajustAudioFocus dispatch onAudioFocusChange " + now.listener + " " + top.durationHint);
            // Example: the top was A and caller C sorts below the new top B. C gets
            // -B.durationHint, then this task gives B the hint of A and, since A is not C, gives A
            // -B.durationHint.
            PlayerThreadImpl.runOnUiThread(new AudioFocusNotifyTask(now, top, listener));
          }
        }
      }
    } catch (Throwable e) {
      PlayerLogger.e("AudioManagerShell", "", "ajustAudioFocus failed " + e.getStackTrace());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Matches by reference and returns the first match or null; adjustAudioFocus relies on it to
   * keep one entry per listener.
   */
  public final AudioFocusEntry findEntry(AudioManager.OnAudioFocusChangeListener listener) {
    AudioFocusEntry result = null;
    if (!entries.isEmpty()) {
      for (AudioFocusEntry entry : entries) {
        if (entry.listener == listener) {
          result = entry;
          break;
        }
      }
    }
    return result;
  }

  /**
   * True only when the list is non-empty and its last entry, the owner after the latest sort, has
   * this listener.
   */
  public boolean isTopOwner(AudioManager.OnAudioFocusChangeListener listener) {
    return !entries.isEmpty() && entries.getLast().listener == listener;
  }

  // 存在于列表中但不是栈顶
  public boolean isListenerSuspended(AudioManager.OnAudioFocusChangeListener listener) {
    // Returns false both for unknown listeners and for the top owner.
    AudioFocusEntry entry = findEntry(listener);
    boolean isTopOwner = !entries.isEmpty() && entries.getLast().listener == listener;
    return entry != null && !isTopOwner;
  }

}
