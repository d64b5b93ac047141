package com.dradato.core.okhttp;

public final class R {
}
