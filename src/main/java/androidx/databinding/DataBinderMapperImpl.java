package androidx.databinding;

/**
 * The app's entry mapper, found by DataBindingUtil by name: it merges the app module's mapper,
 * which in turn names the mappers of the modules it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.tellalio.android.argus.DataBinderMapperImpl());
  }
}
