package com.dradato.core.ads;

public final class R {
}
