// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderJuubiSPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderJuubiSPlayer extends RenderBijuuBase { }
