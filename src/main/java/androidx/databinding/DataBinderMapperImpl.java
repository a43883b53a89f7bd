package androidx.databinding;

/** The mapper DataBindingUtil loads: the app's bindings plus the library's adapters. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.draletor.app.DataBinderMapperImpl());
    }
}
