// Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which cannot be had: the engine modes.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE,
    OFFLINE,
    MIX
}
