// Stand-in for FML 1.7.10's cpw.mods.fml.relauncher.SideOnly (plain working replacement).
package cpw.mods.fml.relauncher;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface SideOnly { Side value(); }
