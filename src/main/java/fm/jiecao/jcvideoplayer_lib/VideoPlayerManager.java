/*
 * Keeps a static stack of weak references to players plus a separate current-player reference. New
 * players are pushed onto the front, and a player with the same URL can replace an earlier entry
 * in place. Players reporting screen type 2 or 3 never become current and never replace an entry.
 */
package fm.jiecao.jcvideoplayer_lib;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class VideoPlayerManager {

    public static LinkedList<WeakReference<VideoPlayerInterface>> players = new LinkedList<WeakReference<VideoPlayerInterface>>();

    //管理当前播放器,窗口模式，更新
    public static WeakReference<VideoPlayerInterface> currentPlayer;

    public static void updatePlayer(VideoPlayerInterface player) {
        // screen types 3 and 2 are left untouched
        if (player.getScreenType() == 3 || player.getScreenType() == 2) {
            return;
        }
        int updateTarget = -1;
        // Index 0, the newest entry, is never checked. With duplicates, the match furthest from
        // the front wins: matches at 1 and 3 give target 3.
        for (int i = 1; i < players.size(); i++) {
            final WeakReference<VideoPlayerInterface> playerInterfaceWeakReference = players.get(i);
            final VideoPlayerInterface videoPlayerInterface = playerInterfaceWeakReference.get();
            if (videoPlayerInterface != null && player.getUrl().equals(videoPlayerInterface.getUrl())) {
                updateTarget = i;
            }
        }
        if (updateTarget != -1) {
            players.remove(updateTarget);
            // If the target was the old last index, it now equals the size, so the reference is
            // appended.
            if (players.size() <= updateTarget) {
                players.addLast(new WeakReference<>(player));
            } else {
                players.add(updateTarget, new WeakReference<>(player));
            }
        }
    }

    public static void addPlayer(VideoPlayerInterface player) {
        players.push(new WeakReference<>(player));
    }

    public static void setCurrentPlayer(VideoPlayerInterface player) {
        if (player.getScreenType() == 3 || player.getScreenType() == 2) {
            return;
        }
        currentPlayer = new WeakReference<>(player);
    }

    public static VideoPlayerInterface getFirstPlayer() {
        if (players.size() == 0) {
            return null;
        }
        return players.getFirst().get();
    }

    public static VideoPlayerInterface popPlayer() {
        if (players.size() == 0) {
            return null;
        }
        return players.pop().get();
    }

    public static void releaseAll(){
        VideoPlayerInterface videoPlayerInterface=popPlayer();
        // Cleared references pop as null, so the loop also runs while entries remain, releasing
        // only live players.
        while(videoPlayerInterface!=null || players.size()>0){
            if(videoPlayerInterface!=null){
                videoPlayerInterface.release();
            }
            videoPlayerInterface=popPlayer();
        }
    }

}
