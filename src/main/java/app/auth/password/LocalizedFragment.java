/*
 * Gives fragments a Context whose resources use the language from the shared controller's config,
 * falling back to English when the controller or its config is absent. onAttach builds that
 * context and also sets the JVM-wide default Locale. Before onAttach, getContext returns the
 * normal host context.
 */
package app.auth.password;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.Language;

public class LocalizedFragment extends Fragment {
  public Context localizedContext;

  @Override
  public final Context getContext() {
    return localizedContext != null ? localizedContext : super.getContext();
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    Language language = Language.ENGLISH;
    if (JalvaNiaIdController.shared() != null && JalvaNiaIdController.shared().getConfig() != null) {
      language = JalvaNiaIdController.shared().getConfig().getLanguage();
    }
    Locale locale = new Locale(language.getCode());
    Locale.setDefault(locale);

    Configuration config = new Configuration(context.getResources().getConfiguration());
    config.setLocale(locale);
    localizedContext = context.createConfigurationContext(config);
  }
}
