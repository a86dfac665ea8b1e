// Stand-in for Architectury's @ExpectPlatform annotation (Architectury is not served here).
// A static method marked with it gets its body replaced, as Architectury's build plugin does,
// by a call to <package>.neoforge.<Class>Impl; the stand-in loader (host.loader) does that
// rewrite when the class loads.
package dev.architectury.injectables.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ExpectPlatform {
}
