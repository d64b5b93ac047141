package com.dradato.core.utils;

public final class R {
}
