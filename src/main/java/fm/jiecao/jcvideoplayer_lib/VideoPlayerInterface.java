/*
 * Contract for the players the manager tracks: lifecycle calls, a screen type that decides whether
 * a player is skipped, a URL used to match players, and progress and back-press callbacks.
 */
package fm.jiecao.jcvideoplayer_lib;

public interface VideoPlayerInterface {

    //初始化播放器
    void reset();

    void release();

    void pause();

    void resume();

    void startPlayback();

    void stopPlayback();

    //用户手动选择进入窗口模式SCREEN_WINDOW_NORMAL , 全屏模式SCREEN_WINDOW_FULLSCREEN
    //小屏模式 SCREEN_WINDOW_TINY（无）
    void setScreenType(int type);

    int getScreenType();

    String getUrl();

    void onBufferingUpdate(int percent, int time);

    void onProgress(int progress, int time);

    boolean handleBackPressed();

}
