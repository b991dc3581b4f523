package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this name: it joins the project's own mapper
 * (app.databinding.AppDataBinderMapper), which brings in the library's through its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private, so only code in the androidx.databinding package can create it.
     */
    DataBinderMapperImpl() {
        addMapper(new app.databinding.AppDataBinderMapper());
    }
}
