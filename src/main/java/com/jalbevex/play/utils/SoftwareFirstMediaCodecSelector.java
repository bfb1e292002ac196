/*
 * ExoPlayer codec selector that keeps the platform's decoder list for the format but moves
 * software-only decoders ahead of hardware ones. Playback therefore tries a software decoder first
 * whenever one exists.
 */
package com.jalbevex.play.utils;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Seletor de codecs do ExoPlayer que coloca os decodificadores de software
 * antes dos decodificadores de hardware.
 */
public class SoftwareFirstMediaCodecSelector implements MediaCodecSelector {

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder,
                                                boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> infos = MediaCodecUtil.getDecoderInfos(mimeType,
                requiresSecureDecoder, requiresTunnelingDecoder);

        List<MediaCodecInfo> softwareInfos = new ArrayList<>();
        List<MediaCodecInfo> hardwareInfos = new ArrayList<>();

        // The split keeps each group's original relative order; for example, [hw1, sw1, hw2, sw2]
        // becomes [sw1, sw2, hw1, hw2]. An empty list stays empty.
        for (MediaCodecInfo info : infos) {
            if (info.softwareOnly) {
                softwareInfos.add(info);
            } else {
                hardwareInfos.add(info);
            }
        }

        softwareInfos.addAll(hardwareInfos);
        return softwareInfos;
    }
}
