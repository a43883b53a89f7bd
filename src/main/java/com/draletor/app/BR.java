package com.draletor.app;

/** Ids of the binding variables (no databinding compiler here; FragmentRegisterBindingImpl assumes click=1, viewmodel=2). */
public class BR {
    public static final int _all = 0;
    public static final int click = 1;
    public static final int viewmodel = 2;
    public static final int vm = 3;
}
