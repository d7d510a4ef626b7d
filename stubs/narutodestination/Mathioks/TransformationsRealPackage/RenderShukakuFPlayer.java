// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderShukakuFPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderShukakuFPlayer extends RenderBijuuBase { }
