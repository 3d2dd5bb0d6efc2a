package com.lanbebex.sdk.Util;

/**
 * Element type of NoticeFragment's list of non-popup notices. That list is created but never
 * filled, so the type has no members.
 */
public class MessageNoPopNaticaData {
}
