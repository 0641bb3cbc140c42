// Stand-in for Unisound's cn.yunzhisheng.tts.online.basic.TTSPlayerListener: callbacks of the online
// text-to-speech player.
package cn.yunzhisheng.tts.online.basic;

import cn.yunzhisheng.common.USCError;

public interface TTSPlayerListener {

    void onPlayBegin();

    void onBuffer();

    void onPlayEnd();

    void onEnd(USCError error);
}
