/*
 * Builds data bindings by reflection rather than from a generated table. getDataBinder turns a
 * layout's resource entry name into a binding class name under the databinding package, checks the
 * root view's tag, and calls the class's (DataBindingComponent, View) constructor. getLayoutId
 * maps a root tag back to an R.layout id, and convertBrIdToString scans BR's public fields.
 * collectDependencies adds the library adapters' mapper, so the merged mapper asks both.
 */
package com.draletor.app;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the binding of a layout by its name: layout fragment_main is bound by
 * databinding.FragmentMainBindingImpl, else by a concrete databinding.FragmentMainBinding, built
 * with (DataBindingComponent, View). A layout without such a class has no binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The entry name is the layout file name without its extension, for example
        // "fragment_main".
        String name = view.getResources().getResourceEntryName(layoutId);
        Class<?> type = bindingClass(name);
        // A null result means this mapper has no binding for the layout, so the merged mapper can
        // try its other mappers.
        if (type == null) return null;
        Object tag = view.getTag();
        if (tag == null) throw new RuntimeException("view must have a tag");
        // The root view must carry the tag "layout/<name>_0", for example "layout/fragment_main_0"
        // for fragment_main. A missing tag throws instead of returning null.
        if (!("layout/" + name + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
        }
        try {
            // getConstructor only finds public constructors. A missing constructor, or an
            // exception thrown inside it, is wrapped in the RuntimeException below.
            return (ViewDataBinding) type.getConstructor(DataBindingComponent.class, View.class).newInstance(component, view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + type.getName(), e);
        }
    }

    /**
     * Returns null for every layout with several root views.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Only tags of the form "layout/<name>_0" are parsed; any other tag gives 0.
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) return 0;
        try {
            // substring(7, length - 2) drops the 7-character "layout/" and the 2-character "_0",
            // so "layout/fragment_main_0" becomes "fragment_main". Its static R.layout field is
            // then read. An unknown name, or the empty name from "layout/_0", ends in the catch
            // and returns 0.
            return R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns the name of the first public BR field whose value matches, for example 2 gives
        // "viewmodel" and 0 gives "_all". No match returns null.
        for (Field field : BR.class.getFields()) {
            try {
                if (field.getInt(null) == localId) return field.getName();
            } catch (IllegalAccessException ignored) {
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        // Listed as a dependency so the merged mapper registers it alongside this mapper.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Capitalises each non-empty underscore part and joins them, so "fragment_main" becomes
     * FragmentMain and "item__row" becomes ItemRow. It tries FragmentMainBindingImpl first, then
     * FragmentMainBinding.
     */
    private static Class<?> bindingClass(String layoutName) {
        StringBuilder camel = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (part.isEmpty()) continue;
            camel.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        String base = "com.draletor.app.databinding." + camel + "Binding";
        try {
            return Class.forName(base + "Impl");
        } catch (ClassNotFoundException e) {
            try {
                Class<?> type = Class.forName(base);
                // An abstract class cannot be instantiated, so it counts as no binding.
                return Modifier.isAbstract(type.getModifiers()) ? null : type;
            } catch (ClassNotFoundException e2) {
                return null;
            }
        }
    }
}
