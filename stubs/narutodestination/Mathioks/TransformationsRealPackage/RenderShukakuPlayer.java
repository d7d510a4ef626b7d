// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderShukakuPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderShukakuPlayer extends RenderBijuuBase { }
