// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderIsobuSPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderIsobuSPlayer extends RenderBijuuBase { }
