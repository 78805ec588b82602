// Stand-in for the androidx.databinding.DataBinderMapperImpl that the data binding annotation
// processor generates in the app. DataBindingUtil instantiates it by this name; it merges the
// app's mapper (com.brinotro.reader.DataBinderMapperImpl, which adds the library mappers it
// depends on).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.brinotro.reader.DataBinderMapperImpl());
  }
}
