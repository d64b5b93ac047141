package com.dradato.polydata.android.storage;

public final class R {
}
