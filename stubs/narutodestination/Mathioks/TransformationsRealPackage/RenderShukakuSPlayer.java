// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderShukakuSPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderShukakuSPlayer extends RenderBijuuBase { }
