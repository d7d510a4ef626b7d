// Stand-in for FML 1.7.10's cpw.mods.fml.common.eventhandler.Cancelable (plain working replacement).
package cpw.mods.fml.common.eventhandler;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface Cancelable {}
